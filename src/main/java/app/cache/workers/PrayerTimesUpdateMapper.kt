/*
 * Turns one list of prayer times into a Completable. The Completable writes the list through
 * UpdatePrayerTimes on the IO scheduler, signals on the main thread, and records the outcome with
 * PrayerTimesLogConsumer. Nothing runs until the returned Completable is subscribed.
 */
package app.cache.workers

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.UpdatePrayerTimes
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.PrayerTime

class PrayerTimesUpdateMapper(val parent: UpdateTimesConsumer) : Function<List<PrayerTime>, Completable> {
    override fun apply(list: List<PrayerTime>): Completable {
        val dao = NVDatabase
            .getInstance()
            .prayerTimeDao()
        val update = Completable.fromCallable(UpdatePrayerTimes(dao, list))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val resultConsumer = PrayerTimesLogConsumer(this, list)
        // doOnEvent sees both completion and error, and an error still passes downstream after the
        // flag is set.
        return update.doOnEvent(resultConsumer)
    }
}
