/*
 * On a tap, closes the list activity's dialog if present, then passes the chosen result location
 * and search location to LocationFromListActivity.loadMonthlyTimes.
 */
package app.location.callbacks

import android.view.View
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.SearchLocation

class LocationChooseClickListener(
      val activity: LocationFromListActivity,
      val location: ResultLocation,
      val searchLocation: SearchLocation)
  : View.OnClickListener {
  
  override fun onClick(v: View) {
    activity.dialog?.dismiss()
    LocationFromListActivity.loadMonthlyTimes(activity, location, searchLocation)
  }
}
