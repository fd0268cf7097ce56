/*
 * Holds the widget's ticking state. refresh resets the flags and posts a WidgetUpdateTask on a
 * main-looper handler, and stopUpdates removes it again. The update methods recompute the
 * remaining period and text from resultLocationDailyPrayerTime and do nothing while it is null.
 * Clients in the same process get the instance through LocalBinder.
 */
package tr.gov.elbedor.namazvaktim.futures.app_widgets.services

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.RemoteViews
import app.prayer.calc.getRemainingPeriod
import app.prayer.calc.getRemainingTimeText
import app.widget.update.WidgetUpdateTask
import io.reactivex.disposables.CompositeDisposable
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.ResultLocationDailyPrayerTime

/**
 * Bound service behind the home-screen widget: WidgetUpdateTask redraws the widget from the first
 * location each minute, on the main looper, while a widget is placed.
 */
class AppWidgetDefaultService : Service() {

    inner class LocalBinder : Binder() {
        /**
         * Hands back the service object itself, so it works only for clients in the same process.
         */
        fun getService() = this@AppWidgetDefaultService
    }

    private val binder = LocalBinder()

    lateinit var appWidgetManager: AppWidgetManager
    var appWidgetDefaultComponent: ComponentName? = null
    /**
     * Null until updateRemainingPeriod runs with a location.
     */
    var remainingPeriod: Period? = null
    var remainingTimeStr: String = ""
    var periodFormatter: PeriodFormatter? = null
    val disposables = CompositeDisposable()
    var handler: Handler? = null
    var updateRunnable: Runnable? = null
    var resultLocation: ResultLocation? = null
    var resultLocationDailyPrayerTime: ResultLocationDailyPrayerTime? = null
    /**
     * refresh sets this and prayerTimeChanged back to true every time.
     */
    var shouldRecalculate = true
    var currentPrayerTimeEnum: PrayerTimeEnum? = null
    var previousPrayerTimeEnum: PrayerTimeEnum? = null
    val dateFormatter: DateTimeFormatter = DateTimeFormat.forPattern("HH:mm")
    var timeFormatter: PeriodFormatter? = null
    var remoteViews: RemoteViews? = null
    var prayerTimeChanged = true
    var fromIsha = false

    override fun onBind(intent: Intent?): IBinder = binder

    fun updateWidgets() {
        refresh()
    }

    /**
     * Restarts the minute loop at once, with the current prayer worked out again.
     */
    fun refresh() {
        stopUpdates()
        shouldRecalculate = true
        prayerTimeChanged = true
        // Created again here because stopUpdates sets it to null.
        if (handler == null) handler = Handler(Looper.getMainLooper())
        if (periodFormatter == null) {
            // Hours and minutes, two digits each: 1 h 5 min prints "01:05".
            periodFormatter = PeriodFormatterBuilder()
                .printZeroAlways()
                .minimumPrintedDigits(2)
                .appendHours()
                .appendSeparator(":")
                .appendMinutes()
                .toFormatter()
            // The same object as periodFormatter, not a copy. Later refreshes reuse both.
            timeFormatter = periodFormatter
        }
        updateRunnable = WidgetUpdateTask(this)
        // Posted, so the first update runs on a later turn of the main looper, not inside this
        // call.
        handler!!.post(updateRunnable!!)
    }

    fun stopUpdates() {
        // Removes only the pending post of the current runnable. After the fields are nulled, a
        // second call does nothing.
        updateRunnable?.let { handler?.removeCallbacks(it) }
        handler = null
        updateRunnable = null
    }

    fun updateRemainingPeriod() {
        val daily = resultLocationDailyPrayerTime ?: return
        // The zone id must be non-null. Both today's and tomorrow's times go into the calculation.
        remainingPeriod = getRemainingPeriod(daily.currentDayPrayerTime, daily.tomorrowPrayerTime, daily.location.timeZone!!)
    }

    fun updateRemainingTimeStr() {
        val daily = resultLocationDailyPrayerTime ?: return
        // Without a location the previous text stays.
        remainingTimeStr = getRemainingTimeText(this, daily.currentDayPrayerTime, daily.location.timeZone!!)
    }

    override fun onDestroy() {
        stopUpdates()
        // Once disposed, the composite also disposes anything added to it later.
        if (!disposables.isDisposed) disposables.dispose()
        super.onDestroy()
    }
}
