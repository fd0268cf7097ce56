/*
 * Holds an array of four Android attribute resource IDs.
 */
package q.a.a.styles;

public final class StyleAttrs {

    public static final int[] attrIds = {
        2130968928,
        2130969237,
        2130969238,
        2130969395};
}
