/*
 * Makes the list screen's loading panel visible and ignores the value it receives;
 * HideLoadingAction sets the same panel back to GONE.
 */
package app.location.callbacks

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity

class ShowLoadingConsumer<T : Any?>(private val activity: LocationFromListActivity) : Consumer<T> {
    override fun accept(t: T) {
        activity.findViewById<LinearLayoutCompat>(R.id.locationFromListLlytLoading).visibility = View.VISIBLE
    }

}
