package app.widget.update

import android.appwidget.AppWidgetManager
import android.content.Context
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.QueryAllPrayerTimes
import d0.t.h
import d0.t.i
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.app_widgets.services.AppWidgetDefaultService
import tr.gov.elbedor.namazvaktim.models.ResultLocation

@Suppress("UNCHECKED_CAST")
class PrayerTimesUpdater<T1, T2>(@JvmField val service: AppWidgetDefaultService,
                                 @JvmField val context: Context,
                                 @JvmField val manager: AppWidgetManager,
                                 @JvmField val widgetId: Int)
    : e0.a.t.b<T1, T2> {

    /**
     * Runs once with either a location or an error; an error or a null location leaves the widget
     * untouched.
     */
    override fun a(t1: T1, t2: T2) {

        val result = t1 as ResultLocation?
        val throwable = t2 as Throwable?

        if (throwable == null && result != null) {
            service.resultLocation = result
            val dao = NVDatabase.getInstance().settingsDao()
            // Location, its id and its time zone must all be set here, or these lines throw.
            val lid = service.resultLocation!!.location!!.id!!.toInt()
            val timeZone = service.resultLocation!!.location!!.timeZone!!

            // start of today and of tomorrow in the location's time zone
            val currentDate = DateTime.now(DateTimeZone.forID(timeZone)).withTime(0, 0, 0, 0)
            val tomorrow = DateTime.now(DateTimeZone.forID(timeZone)).R(1).withTime(0, 0, 0, 0)

            // Three placeholders, bound below in order: today's midnight millis, tomorrow's
            // midnight millis, then the location id.
            val query = h.d("SELECT * FROM prayer_times WHERE (gregorian_date = ? OR gregorian_date = ?) AND lid = ?", 3)
            query.f(1, currentDate.millis)
            query.f(2, tomorrow.millis)
            query.f(3, lid.toLong())

            i.a(QueryAllPrayerTimes(dao as PrayerTimeDaoImpl, query))
                    .h(e0.a.w.a.b)
                    .d(e0.a.r.b.a.a())
                    .c(TwoItemFilter.instance)
                    .c(PrayerTimesWidgetUpdater(this))
                    .e()
        }

    }

}
