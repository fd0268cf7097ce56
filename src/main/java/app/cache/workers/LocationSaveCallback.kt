/*
 * Completion callback for a location lookup. It stores the found location on a
 * PrayerTimesNotificationService, then loads that location's prayer-time rows for today and
 * tomorrow in the location's own zone. The query runs on the IO scheduler and its results are
 * handled on the main thread. PairListFilter keeps the list only when exactly two rows came back,
 * and NotificationPrayerTimesUpdater receives the result. Errors go to ErrorLogConsumer.
 */
package app.cache.workers

import androidx.room.RoomSQLiteQuery
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.QueryAllPrayerTimes
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.services.PrayerTimesNotificationService

class LocationSaveCallback(val service: PrayerTimesNotificationService) : BiConsumer<ResultLocation?, Throwable?> {
    override fun accept(location: ResultLocation?, throwable: Throwable?) {
        // Stops early on an error, a null result or a result with no inner location, so the
        // service's resultLocation keeps its previous value.
        if (location == null || location.location == null || throwable != null) return
        service.apply {
            resultLocation = location
            val dao = NVDatabase.getInstance().prayerTimeDao()
            // The id and timeZone values are force-unwrapped, so a null throws here, after
            // resultLocation has already been replaced.
            val lid = resultLocation!!.location!!.id!!.toInt()
            val timeZone = resultLocation!!.location!!.timeZone!!
            // Both bounds are midnight in the location's zone, so the query matches only rows
            // whose gregorian_date holds exactly that local-midnight value in milliseconds.
            val todayDate = DateTime.now(DateTimeZone.forID(timeZone)).withTime(0, 0, 0, 0)
            val tomorrowDate = DateTime.now(DateTimeZone.forID(timeZone)).plusDays(1).withTime(0, 0, 0, 0)
            val startOfTodayMs = todayDate.millis
            val startOfTomorrowMs = tomorrowDate.millis
            // Prayer times of the location for today and tomorrow
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM prayer_times WHERE (gregorian_date = ? OR gregorian_date = ?) AND lid = ?",
                3
            )
            query.bindLong(1, startOfTodayMs)
            query.bindLong(2, startOfTomorrowMs)
            query.bindLong(3, lid.toLong())
            Single.fromCallable(QueryAllPrayerTimes(dao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(PairListFilter)
                .map(NotificationPrayerTimesUpdater(this@LocationSaveCallback))
                .subscribe(Functions.emptyConsumer(), ErrorLogConsumer)
        }
    }
}
