/*
 * Declares an empty Converters class with no members or annotations.
 */
package app.cache.converters

class Converters
