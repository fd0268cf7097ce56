/*
 * Closes the map activity's secondary dialog, if one is showing, and then finishes that activity
 * on click.
 */
package app.location.callbacks

import android.view.View
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity

class CancelClickListener(
    private val activity: HMSLocationFromMapActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val dialog = activity.secondaryDialog

        dialog?.dismiss()

        activity.finish()
    }
}
