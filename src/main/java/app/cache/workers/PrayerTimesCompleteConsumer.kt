/*
 * Logs the first entry's lid for one finished prayer-time write. It then sets the shared
 * updateSucceeded flag to whether that write ended without error. Each call overwrites the flag,
 * so only the latest write counts.
 */
package app.cache.workers

import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.models.PrayerTime

class PrayerTimesCompleteConsumer(val parent: PrayerTimesCompleteMapper, val list: List<PrayerTime>) :
    Consumer<Throwable?> {
    override fun accept(e: Throwable?) {
        n0.log.Logger.verbose("concatMapCompletable for %d", list[0].lid)
        parent.parent.owner.updateSucceeded.element = e == null
    }
}
