/*
 * Turns a pair of prayer times for one location into a ResultLocationDailyPrayerTime and appends
 * it to the activity's resultLocations, logging the location's district.
 */
package app.main.location

import io.reactivex.functions.Function
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocationDailyPrayerTime

class ResultLocationCollector(host: MainActivity, myLocation: MyLocation) : Function<List<PrayerTime?>, Unit> {

    private val host = host
    private val myLocation = myLocation

    override fun apply(prayerTimes: List<PrayerTime?>) {
        // Lists of any other length are ignored. Both entries must be non-null, because the !!
        // operators throw NullPointerException otherwise.
        if (prayerTimes.isNotEmpty() && prayerTimes.size == 2) {
            host.activity.resultLocations.add(
                ResultLocationDailyPrayerTime(
                    myLocation,
                    prayerTimes[0]!!,
                    prayerTimes[1]!!
                )
            )
            n0.log.Logger.verbose("ResultLocationDailyPrayerTime added for %s", myLocation.district)
        }
    }

}
