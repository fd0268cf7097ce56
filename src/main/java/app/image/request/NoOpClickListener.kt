package app.image.request

import android.content.DialogInterface

/**
 * Click listener that does nothing.
 * Useful when a dialog needs a listener but no action should be taken.
 */
object NoOpClickListener : DialogInterface.OnClickListener {
    /**
     * It is stateless, so one instance serves every dialog, and dialog and which are ignored.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Do nothing
    }
}
