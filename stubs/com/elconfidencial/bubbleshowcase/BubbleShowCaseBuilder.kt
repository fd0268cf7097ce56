// Stands for BubbleShowCase (com.elconfidencial.bubbleshowcase): the builder of one bubble.
package com.elconfidencial.bubbleshowcase

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View

class BubbleShowCaseBuilder(val activity: Activity) {
    internal var title: String? = null
    internal var description: String? = null
    internal var image: Drawable? = null
    internal var closeAction: Drawable? = null
    internal var backgroundColor: Int? = null
    internal var textColor: Int? = null
    internal var titleTextSize: Int? = null
    internal var descriptionTextSize: Int? = null
    internal var arrowPosition: BubbleShowCase.ArrowPosition? = null
    internal var listener: BubbleShowCaseListener? = null
    internal var targetView: View? = null
    internal var showOnceId: String? = null
    internal var onDismissed: ((finishedSequence: Boolean) -> Unit)? = null

    fun title(title: String) = apply { this.title = title }
    fun description(description: String) = apply { this.description = description }
    fun image(image: Drawable) = apply { this.image = image }
    fun closeActionImage(image: Drawable?) = apply { this.closeAction = image }
    fun backgroundColor(color: Int) = apply { this.backgroundColor = color }
    fun textColor(color: Int) = apply { this.textColor = color }
    fun titleTextSize(size: Int) = apply { this.titleTextSize = size }
    fun descriptionTextSize(size: Int) = apply { this.descriptionTextSize = size }
    fun arrowPosition(position: BubbleShowCase.ArrowPosition) = apply { this.arrowPosition = position }
    fun listener(listener: BubbleShowCaseListener) = apply { this.listener = listener }
    fun targetView(view: View) = apply { this.targetView = view }

    /**
     * The bubble is shown only once: its id is stored in the preferences "BubbleShowCasePrefs"
     * when it is shown.
     */
    fun showOnce(id: String) = apply { this.showOnceId = id }

    /**
     * Shows the bubble, or returns null when it was already shown once.
     */
    fun show(): BubbleShowCase? {
        val prefs = activity.getSharedPreferences(BubbleShowCase.PREFS_NAME, Activity.MODE_PRIVATE)
        val id = showOnceId
        if (id != null) {
            if (prefs.contains(id)) return null
            prefs.edit().putString(id, id).apply()
        }
        // A target not laid out yet is measured first, so the bubble finds its place.
        val bubble = BubbleShowCase(this)
        val target = targetView
        if (target != null && target.width == 0) target.post { bubble.show() } else bubble.show()
        return bubble
    }
}
