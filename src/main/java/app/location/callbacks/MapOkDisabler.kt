/*
 * Disables the map screen's OK button and, only if the location service is bound, stops its
 * location updates; the emitted value is ignored.
 */
package app.location.callbacks

import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity

class MapOkDisabler<T : Any?>(val activity: GMSLocationFromMapActivity) : Consumer<T> {
    override fun accept(t: T) {
        if (activity.isServiceBound) {
            activity.gmsLocationService.stopLocationUpdates()
        }
        activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).isEnabled = false
    }
}
