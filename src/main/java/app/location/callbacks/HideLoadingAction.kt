/*
 * Hides the list screen's loading panel by setting it to GONE, undoing ShowLoadingConsumer; as an
 * Action it needs no value.
 */
package app.location.callbacks

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import io.reactivex.functions.Action
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity

class HideLoadingAction(private val activity: LocationFromListActivity) : Action {
    override fun run() {
        activity.findViewById<LinearLayoutCompat>(R.id.locationFromListLlytLoading).visibility = View.GONE
    }

}
