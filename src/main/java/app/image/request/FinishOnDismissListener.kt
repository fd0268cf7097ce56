package app.image.request

import android.app.Activity
import android.content.DialogInterface

/**
 * Dismiss listener that calls finish() on the given activity when the dialog is dismissed.
 */
class FinishOnDismissListener(private val activity: Activity) : DialogInterface.OnDismissListener {
    
    /**
     * Any dismissal, including cancel by back press or an outside touch, finishes the activity.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        activity.finish()
    }
}
