package app.image.request

import android.app.Activity
import android.content.DialogInterface

/**
 * Click listener that finishes the activity and all activities of its affinity.
 */
class FinishAffinityListener(
    title: String,
    private val activity: Activity
) : DialogInterface.OnClickListener {
    
    /**
     * Any button finishes this activity together with the activities below it in the task that
     * share its affinity.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.finishAffinity()
    }
}
