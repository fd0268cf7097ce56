/*
 * Handles the result of a location lookup for the app widget. When a location arrives without an
 * error, it is stored on the service. Its prayer-time rows for today and tomorrow are then loaded
 * on an IO thread and kept only if exactly two rows come back. The rows are then passed to
 * PrayerTimesWidgetUpdater on the main thread. The type parameters are cast to the concrete
 * location and error types inside accept.
 */
package app.widget.update

import android.appwidget.AppWidgetManager
import android.content.Context
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.QueryAllPrayerTimes
import app.cache.workers.ErrorLogConsumer
import androidx.room.RoomSQLiteQuery
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.app_widgets.services.AppWidgetDefaultService
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation

@Suppress("UNCHECKED_CAST")
class PrayerTimesUpdater<T1, T2>(@JvmField val service: AppWidgetDefaultService,
                                 @JvmField val context: Context,
                                 @JvmField val manager: AppWidgetManager,
                                 @JvmField val widgetId: Int)
    : BiConsumer<T1, T2> {

    /**
     * Used as a Maybe doOnEvent callback, so the arguments are (value, null) on success, (null,
     * error) on failure and (null, null) when empty. Only the first case does any work.
     */
    override fun accept(location: T1, error: T2) {

        val result = location as ResultLocation?
        val throwable = error as Throwable?

        if (throwable == null && result != null) {
            service.resultLocation = result
            val dao = NVDatabase.getInstance().prayerTimeDao()
            // Each !! throws if the location, its id or its time zone is missing.
            val lid = service.resultLocation!!.location!!.id!!.toInt()
            val timeZone = service.resultLocation!!.location!!.timeZone!!

            // start of today and of tomorrow in the location's time zone
            val currentDate = DateTime.now(DateTimeZone.forID(timeZone)).withTime(0, 0, 0, 0)
            val tomorrow = DateTime.now(DateTimeZone.forID(timeZone)).plusDays(1).withTime(0, 0, 0, 0)

            // Three placeholders, matched by the three binds below: today's midnight, tomorrow's
            // midnight and the location id.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM prayer_times WHERE (gregorian_date = ? OR gregorian_date = ?) AND lid = ?", 3)
            query.bindLong(1, currentDate.millis)
            query.bindLong(2, tomorrow.millis)
            query.bindLong(3, lid.toLong())

            // The success value is discarded, and errors go to ErrorLogConsumer. If only today's
            // row is found, the filter passes on an empty list.
            Single.fromCallable(QueryAllPrayerTimes(dao, query))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(TwoItemFilter.instance as TwoItemFilter<PrayerTime, List<PrayerTime?>>)
                    .map(PrayerTimesWidgetUpdater(this))
                    .subscribe(Functions.emptyConsumer(), ErrorLogConsumer)
        }

    }

}
