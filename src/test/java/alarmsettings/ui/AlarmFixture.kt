package alarmsettings.ui

import android.app.AlarmManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import app.alarm.settings.dao.AlarmSettingsInsertCallable
import app.alarm.settings.dao.InsertLocationCallable
import app.alarm.settings.dao.InsertPrayerTimes
import app.alarm.settings.dao.InsertUserSettingsCallable
import app.image.request.ApiClientFactory
import app.network.api.LocationService
import io.reactivex.Completable
import io.reactivex.Single
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.futures.location.utils.VoiceEnum
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.UserSettings

/**
 * Saved locations for the alarm tests, stored as the app stores them: monthly times fetched from
 * the server stand-in through the app's LocationService, the rows written through the app's
 * callables (user settings, location, its times, its alarm row).
 */
object AlarmFixture {

    class Saved(val location: MyLocation, val times: List<PrayerTime>) {
        val lid get() = location.id!!.toInt()
        val zone: DateTimeZone get() = DateTimeZone.forID(location.timeZone)
        /** The stored row of the day `plusDays` from today in the location's zone. */
        fun day(plusDays: Int = 0): PrayerTime {
            val date = DateTime.now(zone).plusDays(plusDays).toLocalDate()
            return times.first { it.gregorianDate!!.withZone(zone).toLocalDate() == date }
        }
    }

    /**
     * The server up and each bound service of the manifest answering bindService for its own intent
     * (AppHost.boot gives every intent the last binder it registers).
     */
    fun boot() {
        AppHost.port
        val info = AppHost.app.packageManager.getPackageInfo(AppHost.app.packageName, PackageManager.GET_SERVICES)
        for (service in info.services!!) {
            val intent = Intent().setClassName(AppHost.app.packageName, service.name)
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildService(Class.forName(service.name) as Class<Service>, intent)
            val binder = runCatching { controller.get().onBind(intent) }.getOrNull() ?: continue
            controller.create()
            shadowOf(AppHost.app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, binder)
        }
    }

    /** A fresh database each test: the app keeps one instance for its whole process. */
    fun freshDatabase() {
        val field = NVDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as NVDatabase?)?.close()
        field.set(null, null)
        AppHost.app.deleteDatabase("namaz_vaktim.db")
    }

    /** First-run choices already taken: alarm intro seen, battery dialog answered. */
    fun skipFirstRun() {
        AppHost.app.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).edit()
            .putBoolean("isAlarmIntroSkipped", true)
            .putBoolean("isIgnoringBatteryOptimizationsNotShowAgain", true)
            .putBoolean("isUnmonitoredAppNotShowAgain", true)
            .commit()
    }

    fun settings(silentMode: Boolean = false, notification: Boolean = false) = AppHost.background {
        Completable.fromCallable(InsertUserSettingsCallable(NVDatabase.getInstance().userSettingsDao(),
            UserSettings(0, LanguageEnum.EN, VoiceEnum.DK, isPrayerTimesNotificationActive = notification, isSilentModeActive = silentMode))).blockingAwait()
    }

    /** Saves the place at lat/lon with its month of times from the server and an alarm row. */
    fun save(latitude: Double, longitude: Double, district: String, order: Int = 0, alarm: (AlarmSettings) -> Unit = {}): Saved {
        AppHost.port
        val response = ApiClientFactory.createService(LocationService::class.java)
            .getPrayerTimes("NamazVakti/Aylik", null, latitude, longitude).blockingFirst()
        val result = response.resultLocation!!
        val location = result.location!!.apply {
            this.district = district; city = district; country = "Turkey"
            this.latitude = latitude; this.longitude = longitude; this.order = order
        }
        return AppHost.background {
            val db = NVDatabase.getInstance()
            val lid = Single.fromCallable(InsertLocationCallable(db.locationDao(), location)).blockingGet()
            location.id = lid
            val times = result.prayerTimes!!.onEach { it.lid = lid.toInt() }
            Completable.fromCallable(InsertPrayerTimes(db.prayerTimeDao(), times)).blockingAwait()
            Completable.fromCallable(AlarmSettingsInsertCallable(db.alarmSettingsDao(),
                AlarmSettings(lid.toInt()).also(alarm))).blockingAwait()
            Saved(location, times)
        }
    }

    fun alarmManager(): ShadowAlarmManager = shadowOf(AppHost.app.getSystemService(AlarmManager::class.java))

    /** The app's alarm-clock entries by request code (location*100 + prayer*10 + 0|1). */
    fun prayerAlarms(): Map<Int, ShadowAlarmManager.ScheduledAlarm> =
        alarmManager().scheduledAlarms.filter { it.operation != null && it.alarmClockInfo != null }
            .associateBy { shadowOf(it.operation).requestCode }
}
