/*
 * Closes the list activity's dialog, if one is set, and then finishes the activity.
 */
package app.location.callbacks

import android.view.View
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity

class ListCancelClickListener(
      val activity: LocationFromListActivity)
  : View.OnClickListener {

  override fun onClick(v: View?) {
    activity.dialog?.dismiss()
    activity.finish()
  }
}
