/*
 * Appends a daily entry for the given location to the end of the activity's result locations when
 * exactly two prayer times arrive, passing the first before the second. Any other count adds
 * nothing, and Unit is always returned.
 */
package app.main.location

import io.reactivex.functions.Function
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocationDailyPrayerTime

class ResultAddCallback(val callbackOwner: MainActivity, val location: MyLocation) : Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(pair: Any): Any {
        val dailyPrayerTimes = pair as List<PrayerTime?>
        if (dailyPrayerTimes.size == 2) {
            // If either element is null, !! throws a NullPointerException, and RxJava delivers it
            // downstream as an error.
            callbackOwner.activity.resultLocations!!.add(ResultLocationDailyPrayerTime(location, dailyPrayerTimes[0]!!, dailyPrayerTimes[1]!!))
        }
        return Unit
    }
}
