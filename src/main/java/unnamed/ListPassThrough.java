/*
 * An RxJava Function that returns its input list as it is, after a non-null check. The two shared
 * instances behave the same and differ only in their variant.
 */
package unnamed;

import java.util.List;

/**
 * Returns the list it receives unchanged.
 */
public final class ListPassThrough<T, R> implements io.reactivex.functions.Function {
    public final int variant;

    public ListPassThrough(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object apply(Object o) {
        int variant = this.variant;
        // Only 0 and 1 are accepted. A list of any length, empty included, passes through.
        if (variant != 0 && variant != 1) {
            throw null;
        }
        List it = (List) o;
        // A null list throws here instead of being passed downstream.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        return it;
    }

    public static final ListPassThrough PASS_THROUGH = new ListPassThrough<>(0);

    public static final ListPassThrough PASS_THROUGH_SECOND = new ListPassThrough<>(1);

}
