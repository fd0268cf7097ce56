/*
 * Turns a location into a Completable that saves its prayer times through UpdatePrayerTimes on an
 * io thread and signals completion on the main thread. Nothing is written until the Completable is
 * subscribed.
 */
package app.main.location

import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.UpdatePrayerTimes
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class PrayerTimeUpdateFunction(val result: PrayerTimeLoader<*>) : Function<ResultLocation, Completable> {
    override fun apply(location: ResultLocation): Completable {
        // A location without prayer times throws a NullPointerException here, before any
        // Completable is built.
        val prayerTimes = location.prayerTimes!!
        val prayerTimeDao = NVDatabase.getInstance().prayerTimeDao() as PrayerTimeDaoImpl
        return Completable.fromCallable(UpdatePrayerTimes(prayerTimeDao, prayerTimes))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
