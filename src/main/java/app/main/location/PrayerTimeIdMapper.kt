/*
 * Copies the database ids of just-inserted prayer times back onto the loader's location, sets each
 * entry's lid to the given value, and returns that same location.
 */
package app.main.location

import io.reactivex.functions.Function
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class PrayerTimeIdMapper(val result: PrayerTimeLoader<*>, val lid: Int?) : Function<Any, ResultLocation> {
    override fun apply(t: Any): ResultLocation {
        val insertedPrayerTimes = t as List<PrayerTime>
        val insertedCount = insertedPrayerTimes.size
        // Ids are matched by index and copied only when both lists have the same length. Otherwise
        // the location is returned unchanged.
        if (result.location.prayerTimes != null && insertedCount == result.location.prayerTimes!!.size) {
            for (idx in result.location.prayerTimes!!.indices) {
                result.location.prayerTimes?.get(idx)?.id = insertedPrayerTimes[idx].id
                result.location.prayerTimes?.get(idx)?.lid = lid
            }
        }
        return result.location
    }
}
