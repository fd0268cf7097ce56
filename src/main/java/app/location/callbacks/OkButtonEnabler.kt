/*
 * Re-enables the map screen's OK button when run as an RxJava Action, reversing what MapOkDisabler
 * does to it.
 */
package app.location.callbacks

import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.functions.Action
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity

class OkButtonEnabler(val activity: GMSLocationFromMapActivity) : Action {
    override fun run() {
        activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).isEnabled = true
    }
}
