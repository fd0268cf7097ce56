/*
 * Turns off the map screen's OK button, and first stops location updates if the location service
 * is bound; EnableOkAction switches the same button back on.
 */
package app.location.callbacks

import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity

class DisableOkConsumer<T : Any?>(private val activity: HMSLocationFromMapActivity) : Consumer<T> {
    override fun accept(t: T) {
        if (activity.isServiceBound) {
            activity.hmsLocationService.stopLocationUpdates()
        }

        activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).isEnabled = false
    }

}
