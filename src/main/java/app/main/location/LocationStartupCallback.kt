/*
 * Positions the location pager at startup and then binds UpdatePrayerTimesService. When the intent
 * carries is_from_add_location it shows the last location; otherwise it shows the first page and
 * highlights the current prayer there. The incoming tick value is ignored, and the bind intent is
 * returned.
 */
package app.main.location

import android.content.Context
import android.content.Intent
import app.prayer.calc.getCurrentPrayer
import app.prayertimes.fragments.LocationFragment
import io.reactivex.functions.Function
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.main.ui.widgets.JazzyViewPager
import tr.gov.elbedor.namazvaktim.services.UpdatePrayerTimesService

class LocationStartupCallback(val activity: MainActivity) : Function<Any, Any> {
    override fun apply(tick: Any): Any {
        val intent = activity.intent!!
        if (intent.getBooleanExtra("is_from_add_location", false)) {
            // The last page is at index size - 1; for example, three result locations select page
            // 2.
            activity.findViewById<JazzyViewPager>(R.id.mainVpLocation).currentItem = activity.resultLocations!!.size - 1
        } else {
            val pager = activity.findViewById<JazzyViewPager>(R.id.mainVpLocation)
            pager.currentItem = 0
            if (activity.locationsAdapter != null) {
                (activity.locationsAdapter!!.getItem(0) as LocationFragment).highlightPrayerTime(getCurrentPrayer(activity.selectedLocation.currentDayPrayerTime!!, activity.selectedLocation.location!!.timeZone!!))
            }
        }
        val startUpdateService = Intent(activity.applicationContext, UpdatePrayerTimesService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running. Binding through the
        // application context ties the binding to the application rather than to this activity.
        activity.applicationContext.bindService(startUpdateService, BaseActivity.serviceConnection, Context.BIND_AUTO_CREATE)
        return startUpdateService
    }
}
