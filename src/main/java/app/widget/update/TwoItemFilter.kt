package app.widget.update

// Passes the list on only when it holds exactly two items, otherwise yields an empty list.
class TwoItemFilter<T, R> : io.reactivex.functions.Function<List<T>, R> {

    override fun apply(items: List<T>): R {
        // R is assumed to accept the list itself; the cast is unchecked.
        @Suppress("UNCHECKED_CAST")
        return (if (items.size != 2) emptyList() else items) as R
    }

    companion object {

        @JvmField
        val instance = TwoItemFilter<Any, Any>()

    }

}
