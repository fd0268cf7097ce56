/*
 * Closes the map screen's location dialog, when one exists, and then finishes the activity in the
 * same click.
 */
package app.location.callbacks

import android.view.View
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity

class CloseDialogClickListener(private val activity: GMSLocationFromMapActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.locationDialog?.dismiss()
        activity.finish()
    }

}
