/*
 * RxJava predicate that is true when a location's first stored prayer date is more than 15 days
 * before now in the location's zone. For example, a first date 20 days back passes and one 10 days
 * back does not.
 */
package app.cache.workers

import io.reactivex.functions.Predicate
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import tr.gov.elbedor.namazvaktim.models.ResultLocation

// Passes locations whose first stored prayer date lies before the adjusted local time
object LocationTimeFilter : Predicate<ResultLocation> {
    override fun test(resultLocation: ResultLocation): Boolean {
        val now = DateTime.now(DateTimeZone.forID(resultLocation.location!!.timeZone))
        val fifteenDaysAgo = now.minusDays(15)
        // Only index 0 is checked, so the order of the list decides the result. An empty or null
        // list throws.
        val firstPrayerTimeMs = resultLocation.prayerTimes!![0].gregorianDate!!.millis
        val fifteenDaysAgoMs = fifteenDaysAgo.millis
        return fifteenDaysAgoMs > firstPrayerTimeMs
    }
}
