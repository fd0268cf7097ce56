package tr.gov.elbedor.namazvaktim.services

import android.app.Service
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.alarm.settings.dao.PrayerTimesQuery
import app.image.request.ApiClientFactory
import app.prayer.calc.getCurrentPrayer
import app.network.api.PrayerTimeVersionService
import androidx.room.RoomSQLiteQuery
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.UserSettings

/**
 * Test helpers of the notification, widget and update tests: a fresh database per test, locations saved through the app's own
 * callables with the monthly times the server stand-in gives through the app's LocationService, and
 * started services kept running, one instance per class, as Android keeps them.
 */
object SavedLocations {

    /** A new database for this test (the companion keeps the last one), and the shared receivers unregistered. */
    fun reset() {
        DateTimeUtils.setCurrentMillisSystem()
        AppHost.freshDatabase()
        BaseActivity.prayerTimesNotifScreenReceiver.registered = false
        BaseActivity.appWidgetScreenReceiver.registered = false
        running.clear()
        AppHost.boot()
    }

    fun serverVersion(): Int = AppHost.background {
        ApiClientFactory.createService(PrayerTimeVersionService::class.java).getVersion().blockingFirst().resultObject!!.version
    }

    fun settings(notification: Boolean = false, version: Int = 1) =
        AppHost.settings(UserSettings(0, prayerTimeVersion = version, isPrayerTimesNotificationActive = notification))

    /** Saves the place with the server's id, as the location list does: the row, its month of times and its alarm row. */
    fun save(cityId: Int, order: Int = 0): MyLocation = AppHost.save(AppHost.monthOf(cityId).apply { location!!.order = order }).location

    /** The stored times of the location, by date. */
    fun times(location: MyLocation): List<PrayerTime> = AppHost.background {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM prayer_times WHERE lid = ?", 1)
        query.bindLong(1, location.id!!)
        PrayerTimesQuery(NVDatabase.getInstance().prayerTimeDao(), query).call().sortedBy { it.gregorianDate!!.millis }
    }

    fun today(location: MyLocation, plusDays: Int = 0): PrayerTime {
        val midnight = DateTime.now(DateTimeZone.forID(location.timeZone)).withTimeAtStartOfDay().plusDays(plusDays).millis
        return times(location).first { it.gregorianDate!!.millis == midnight }
    }

    fun hhmm(time: DateTime, location: MyLocation): String =
        DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID(location.timeZone)).print(time)

    /** The text of the view `id` under root, if it is shown. */
    fun text(root: View, id: Int) = root.findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * Checks the times root (a widget's or the notification's view) shows for the location in the
     * given views: its name, the coming Fajr (tomorrow's once Isha has come, in bold while it is
     * next) and today's other times.
     */
    fun assertShows(root: View, location: MyLocation, name: Int, fajr: Int, fajrBold: Int, sun: Int, dhuhr: Int, asr: Int, maghrib: Int, isha: Int) {
        val today = today(location)
        val nextFajr = if (getCurrentPrayer(today, location.timeZone!!) == PrayerTimeEnum.ISHA) today(location, 1).fajrTime!! else today.fajrTime!!
        assertEquals(location.district, text(root, name))
        assertEquals(hhmm(nextFajr, location), text(root, fajr) ?: text(root, fajrBold))
        assertEquals(hhmm(today.sunTime!!, location), text(root, sun))
        assertEquals(hhmm(today.dhuhrTime!!, location), text(root, dhuhr))
        assertEquals(hhmm(today.asrTime!!, location), text(root, asr))
        assertEquals(hhmm(today.maghribTime!!, location), text(root, maghrib))
        assertEquals(hhmm(today.ishaTime!!, location), text(root, isha))
    }

    /** The app's clock (Joda's) stopped at the given time. */
    fun clockAt(time: DateTime) = DateTimeUtils.setCurrentMillisFixed(time.millis)

    /** What the countdown shows from the app's clock to `next`: hours and minutes. */
    fun remaining(next: DateTime): String {
        val minutes = (next.millis - DateTimeUtils.currentTimeMillis()) / 60000
        return "%02d:%02d".format(minutes / 60, minutes % 60)
    }

    private val running = LinkedHashMap<String, ServiceController<out Service>>()

    /** Runs the services the app started; a running one gets the new command, as Android does. */
    fun runStartedServices() {
        while (true) {
            val intent: Intent = shadowOf(AppHost.app).nextStartedService ?: return
            val name = intent.component!!.className
            val controller = running.getOrPut(name) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            controller.withIntent(intent).startCommand(0, 1)
        }
    }

    fun <T : Service> service(type: Class<T>): T? = running[type.name]?.get() as T?

    /** Destroys the running services, so their bus subscriptions end with the test. */
    fun stopAll() {
        DateTimeUtils.setCurrentMillisSystem()
        running.values.forEach { runCatching { it.destroy() } }
        running.clear()
    }
}
