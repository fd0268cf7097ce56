/*
 * Click handler that dismisses the map activity's secondary dialog, if present, and then starts
 * fetching monthly prayer times for the chosen location through the activity's static helper.
 */
package app.location.callbacks

import android.view.View
import com.huawei.hms.maps.HuaweiMap
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class ConfirmLocationClickListener(
    private val activity: HMSLocationFromMapActivity,
    private val location: ResultLocation,
    private val map: HuaweiMap
) : View.OnClickListener {
    override fun onClick(v: View) {
        val dialog = activity.secondaryDialog

        dialog?.dismiss()

        HMSLocationFromMapActivity.fetchMonthlyPrayerTimes(activity, location, map)
    }
}
