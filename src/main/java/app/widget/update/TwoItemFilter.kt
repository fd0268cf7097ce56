package app.widget.update

// Passes the list on only when it holds exactly two items, otherwise yields null.
class TwoItemFilter<T, R> : e0.a.t.d<List<T>, R?> {

    override fun b(pts: List<T>): R? {
        // R is assumed to accept the list itself; the cast is unchecked.
        @Suppress("UNCHECKED_CAST")
        return if (pts.size != 2) null else pts as R
    }

    companion object {

        @JvmField
        val instance = TwoItemFilter<Any, Any>()

    }

}
