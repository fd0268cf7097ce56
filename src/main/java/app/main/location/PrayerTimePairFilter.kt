/*
 * Passes a prayer-time list through only when it has exactly two entries; any other size,
 * including empty, yields null.
 */
package app.main.location

import io.reactivex.functions.Function
import tr.gov.elbedor.namazvaktim.models.PrayerTime

object PrayerTimePairFilter : Function<List<PrayerTime?>, List<PrayerTime?>?> {

    override fun apply(prayerTimes: List<PrayerTime?>): List<PrayerTime?>? {
        return if (prayerTimes.size != 2) null else prayerTimes
    }

}
