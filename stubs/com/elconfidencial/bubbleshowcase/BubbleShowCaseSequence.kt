// Stands for BubbleShowCase (com.elconfidencial.bubbleshowcase): a queue of bubbles shown one after another.
package com.elconfidencial.bubbleshowcase

class BubbleShowCaseSequence {
    private val builders = ArrayList<BubbleShowCaseBuilder>()

    fun addShowCase(builder: BubbleShowCaseBuilder): BubbleShowCaseSequence {
        builders.add(builder)
        return this
    }

    /**
     * Shows the queued bubbles in order; each one waits until the one before it is dismissed.
     * Bubbles already shown once (showOnce) are passed over.
     */
    fun show() = show(0)

    private fun show(position: Int) {
        if (position >= builders.size) return
        val builder = builders[position]
        builder.onDismissed = { finished -> if (!finished) show(position + 1) }
        if (builder.show() == null) show(position + 1)
    }
}
