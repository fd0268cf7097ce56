/*
 * Rx action that hides the map activity's loading overlay by setting its container to GONE; unlike
 * LoadingShowConsumer, it leaves the OK button's enabled state untouched.
 */
package app.location.callbacks

import android.view.View
import android.view.ViewGroup
import io.reactivex.functions.Action
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity

class LoadingHideRunnable(
    private val activity: GMSLocationFromMapActivity
) : Action {
    override fun run() {
        val root = activity.findViewById<ViewGroup>(R.id.currentLocationLlytLoading)
        root.visibility = View.GONE
    }
}
