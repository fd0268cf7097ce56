package alarmsettings.ui

import android.app.AlarmManager
import android.content.Context
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.futures.location.utils.VoiceEnum
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import tr.gov.elbedor.namazvaktim.models.UserSettings

/**
 * What the alarm tests add to AppHost's saved locations: first-run choices taken, their settings
 * row, places saved by latitude and longitude under a given name, and the alarms the app set.
 */
object AlarmFixture {

    /** First-run choices already taken: alarm intro seen, battery dialog answered. */
    fun skipFirstRun() {
        AppHost.app.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).edit()
            .putBoolean("isAlarmIntroSkipped", true)
            .putBoolean("isIgnoringBatteryOptimizationsNotShowAgain", true)
            .putBoolean("isUnmonitoredAppNotShowAgain", true)
            .commit()
    }

    fun settings(silentMode: Boolean = false, notification: Boolean = false) = AppHost.settings(
        UserSettings(0, LanguageEnum.EN, VoiceEnum.DK, isPrayerTimesNotificationActive = notification, isSilentModeActive = silentMode))

    /** Saves the place at lat/lon with its month of times from the server and an alarm row. */
    fun save(latitude: Double, longitude: Double, district: String, order: Int = 0, alarm: (AlarmSettings) -> Unit = {}): AppHost.Saved {
        val month = AppHost.monthOf(latitude = latitude, longitude = longitude)
        month.location!!.apply {
            this.district = district; city = district; country = "Turkey"
            this.latitude = latitude; this.longitude = longitude; this.order = order
        }
        return AppHost.save(month, alarm)
    }

    fun alarmManager(): ShadowAlarmManager = shadowOf(AppHost.app.getSystemService(AlarmManager::class.java))

    /** The app's alarm-clock entries by request code (location*100 + prayer*10 + 0|1). */
    fun prayerAlarms(): Map<Int, ShadowAlarmManager.ScheduledAlarm> =
        alarmManager().scheduledAlarms.filter { it.operation != null && it.alarmClockInfo != null }
            .associateBy { shadowOf(it.operation).requestCode }
}
