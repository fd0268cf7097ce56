/*
 * Runs after the location row is saved: it reads that location's prayer times on the io scheduler,
 * then on the main thread maps them with PrayerTimeIdMapper and turns them into a Completable with
 * PrayerTimeUpdateFunction. On completion it runs LocationLoadAction, and any error goes to
 * PrayerErrorLogger.
 */
package app.main.location

import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.PrayerTimesQuery
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class PrayerTimeLoader<T : Any?>(val parent: LocationResultConsumer<*>, val location: ResultLocation) : Consumer<T>{
    override fun accept(t: T) {
        // The emitted value is not read; the id comes from the location itself.
        val locationId = location.location!!.id!!.toInt()
        /* Read the stored prayer times of the updated location row */
        val prayerTimeDao = NVDatabase.getInstance().prayerTimeDao() as PrayerTimeDaoImpl
        // The query has one argument, bound at index 1 because SQLite placeholders count from 1.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM prayer_times WHERE lid = ?", 1)
        query.bindLong(1, locationId.toLong())
        // If the callable returns null, the Maybe completes empty, so the mapper and update are
        // skipped and LocationLoadAction still runs.
        Maybe.fromCallable(PrayerTimesQuery(prayerTimeDao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(PrayerTimeIdMapper(this, locationId))
                .flatMapCompletable(PrayerTimeUpdateFunction(this))
                .subscribe(LocationLoadAction(this), PrayerErrorLogger)
    }
}
