/*
 * Shows the map activity's loading overlay and disables its OK button; the received value is
 * ignored, so this works as any Consumer of Any. HmsMapHideLoadingAction hides the overlay again
 * but leaves the button disabled.
 */
package app.location.callbacks

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity

class HmsMapLoadingShowConsumer<T>(
      val activity: HMSLocationFromMapActivity)
  : Consumer<Any> {
  
  override fun accept(disposable: Any) {
    activity.findViewById<LinearLayoutCompat>(R.id.currentLocationLlytLoading)
        .visibility = View.VISIBLE
    
    activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnOk)
        .isEnabled = false
  }
}
