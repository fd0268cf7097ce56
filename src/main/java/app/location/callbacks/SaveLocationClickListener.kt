/*
 * Confirms the location shown in the map dialog: the dialog, if any, is closed first, then monthly
 * prayer times are fetched for that location with the given map.
 */
package app.location.callbacks

import android.view.View
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class SaveLocationClickListener(private val activity: GMSLocationFromMapActivity,
                                private val location: ResultLocation,
                                private val map: com.google.android.gms.maps.GoogleMap) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.locationDialog?.dismiss()

        GMSLocationFromMapActivity.fetchMonthlyPrayerTimes(activity, location, map)
    }

}
