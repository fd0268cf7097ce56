/*
 * Rx consumer that ignores the emitted value and, on each emission, shows the map activity's
 * loading overlay and disables the OK button, which stays disabled until other code enables it
 * again.
 */
package app.location.callbacks

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity

class LoadingShowConsumer<T>(
    private val activity: GMSLocationFromMapActivity
) : Consumer<T> {
    override fun accept(t: T) {
        val root = activity.findViewById<ViewGroup>(R.id.currentLocationLlytLoading)
        root.visibility = View.VISIBLE

        val okButton = activity.findViewById<ImageButton>(R.id.currentLocationBtnOk)
        okButton.isEnabled = false
    }
}
