/*
 * Re-enables the map screen's OK button, undoing DisableOkConsumer; it takes no value, so it can
 * run as an Action when a reactive chain ends.
 */
package app.location.callbacks

import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.functions.Action
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity

class EnableOkAction(private val activity: HMSLocationFromMapActivity) : Action {
    override fun run() {
        activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).isEnabled = true
    }

}
