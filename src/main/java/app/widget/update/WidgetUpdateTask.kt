/*
 * Refreshes the widget service once per minute. It updates the service's remaining-time values and
 * looks up the ids of the default widget. When at least one widget exists, it loads the first
 * location in the user's ordering on an IO thread. It then hands that location to
 * PrayerTimesUpdater on the main thread for the first widget id, and posts the service's update
 * runnable again.
 */
package app.widget.update

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import app.alarm.settings.dao.FirstLocationPrayerTimesCallable
import app.alarm.settings.dao.LocationDaoImpl
import androidx.room.RoomSQLiteQuery
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.app_widgets.services.AppWidgetDefaultService
import tr.gov.elbedor.namazvaktim.futures.app_widgets.ui.widgets.AppWidgetDefault
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class WidgetUpdateTask(private val service: AppWidgetDefaultService) : Runnable {

    override fun run() {

        // Refreshed before the log line below prints the period and its text.
        service.updateRemainingPeriod()
        service.updateRemainingTimeStr()

        service.appWidgetManager = AppWidgetManager.getInstance(NVApp.getInstance())
        service.appWidgetDefaultComponent = ComponentName(NVApp.getInstance(),
                AppWidgetDefault::class.java)

        // The ids are boxed into an Array<Int>, so the null and empty checks cover both no result
        // and no widgets.
        val widgetIds: Array<Int>? = service.appWidgetManager
                .getAppWidgetIds(service.appWidgetDefaultComponent)?.toTypedArray()

        // When no widget exists, nothing is posted again, so the periodic update stops until
        // something posts the runnable anew.
        if (widgetIds != null && widgetIds.isNotEmpty()) {

            val context = service.baseContext
            val manager = service.appWidgetManager
            // Only the first widget id is updated.
            val widgetId = widgetIds.first()

            service.remainingPeriod?.let {

                n0.log.Logger.verbose("%s: %s", service.remainingTimeStr,
                        service.periodFormatter?.print(it))
            }

            // Each pass sends a fresh layout, which the launcher may redraw from scratch, so the
            // Fajr labels are set on every pass.
            service.prayerTimeChanged = true
            val dao = NVDatabase.getInstance().locationDao()
            // first location in the user's ordering
            val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order` ASC LIMIT 1", 0)

            // The subscription is kept in the service's disposables, and doOnEvent passes success,
            // error or empty results to the updater.
            service.disposables.add(
                    Maybe.fromCallable(FirstLocationPrayerTimesCallable(dao, query))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnEvent(PrayerTimesUpdater<ResultLocation, Throwable>(service,
                                    context,
                                    manager,
                                    widgetId))
                            .subscribe())

            // run again in one minute
            service.handler!!.postDelayed(service.updateRunnable!!,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15)
        }
    }
}
