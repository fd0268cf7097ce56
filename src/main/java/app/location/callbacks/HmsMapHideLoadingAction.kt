package app.location.callbacks

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import io.reactivex.functions.Action
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity

/**
 * This only hides the overlay. The OK button disabled by HmsMapLoadingShowConsumer is not re-enabled
 * here.
 */
class HmsMapHideLoadingAction(
      val activity: HMSLocationFromMapActivity)
  : Action {
  
  override fun run() {
    activity.findViewById<LinearLayoutCompat>(R.id.currentLocationLlytLoading)
        .visibility = View.GONE
  }
}
