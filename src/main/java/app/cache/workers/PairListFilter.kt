package app.cache.workers

import io.reactivex.functions.Function
import tr.gov.elbedor.namazvaktim.models.PrayerTime

// Passes the list on only when both today's and tomorrow's entries are present
object PairListFilter : Function<List<PrayerTime>, List<PrayerTime>?> {
    override fun apply(prayerTimes: List<PrayerTime>): List<PrayerTime>? {
        // Any other count, including an empty list, yields an empty list.
        return if (prayerTimes.size != 2) emptyList()
        else prayerTimes
    }
}
