/*
 * Checks that an ACTION_BOOT_COMPLETED broadcast restores prayer alarms, silent-mode alarms, the
 * widget and the prayer-times notification. setUp resets the database, skips the first run and
 * boots the app. It also clears the static widget service and the screen-receiver flags so the
 * test starts as a new process would, and tearDown clears them again because statics outlive a
 * test. Each test stores settings and locations through AlarmFixture, sends the broadcast and
 * waits with settle until the shadow AlarmManager holds the expected alarms.
 */
package tr.gov.elbedor.namazvaktim.receivers

import alarmsettings.ui.AlarmFixture
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.app
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTypeEnum
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.app_widgets.receivers.AppWidgetDefaultScreenReceiver
import tr.gov.elbedor.namazvaktim.futures.app_widgets.ui.widgets.AppWidgetDefault
import tr.gov.elbedor.namazvaktim.services.PrayerTimesNotificationService

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {

    @Before
    fun setUp() {
        AppHost.freshDatabase()
        AlarmFixture.skipFirstRun()
        AppHost.boot()
        // A new process: no widget service bound, no screen receiver registered yet.
        AppWidgetDefault.service = null
        // With the flag cleared, the boot path has to register the receiver itself, and the later
        // registeredReceivers check sees that registration.
        BaseActivity.appWidgetScreenReceiver.registered = false
    }

    /** The process ends: nothing bound or registered here is left to other tests. */
    @After
    fun tearDown() {
        AppHost.freshDatabase()
        AppWidgetDefault.service = null
        BaseActivity.appWidgetScreenReceiver.registered = false
        // setUp leaves the notification receiver's flag alone, so tearDown clears it here after
        // boot may have set it.
        BaseActivity.prayerTimesNotifScreenReceiver.registered = false
    }

    /** After boot the alarms, the widget, the prayer-times notification and silent mode come back. */
    @Test
    fun bootBringsBackAlarmsWidgetNotificationAndSilentMode() {
        AlarmFixture.settings(silentMode = true, notification = true)
        // Two ADHAN alarms are set, Fajr on time and Isha before time. They appear as keys
        // lid*100+0 and lid*100+51; for lid 3 these are 300 and 351.
        val saved = AlarmFixture.save(40.9903, 29.0290, "Kadikoy") {
            it.fajrAlarmTypeEnumOnTime = AlarmTypeEnum.ADHAN
            it.ishaAlarmTypeEnumBeforeTime = AlarmTypeEnum.ADHAN
        }
        // The widget preference is on, so boot has a widget to bind its service for.
        app.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).edit().putBoolean("isWidgetEnabled", true).commit()

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Silent-mode alarms are the scheduled ones whose PendingIntent targets
        // SilentModeReceiver. Alarms with no operation are skipped before the shadow is read.
        val silent = { AlarmFixture.alarmManager().scheduledAlarms.filter { it.operation != null && shadowOf(it.operation).savedIntent.component?.className == SilentModeReceiver::class.java.name } }
        // Waits for the two prayer alarms and the ON/OFF pair of one silent period.
        settle { AlarmFixture.prayerAlarms().size == 2 && silent().size == 2 }

        assertEquals(setOf(saved.lid * 100 + 0, saved.lid * 100 + 51), AlarmFixture.prayerAlarms().keys)
        assertEquals(setOf("SILENT_MODE_ON", "SILENT_MODE_OFF"), silent().map { shadowOf(it.operation).savedIntent.action }.toSet())
        // Drains every started service, because boot may start others besides the notification
        // service.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(started.toString(), PrayerTimesNotificationService::class.java.name in started)
        // The widget's service is bound again and its screen receiver registered.
        assertTrue(AppWidgetDefault.service != null)
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is AppWidgetDefaultScreenReceiver })
    }

    /** One location's stored times lack today; it is reported once, and the other's alarms still come back. */
    @Test
    fun bootSetsTheOtherLocationsAlarmsWhenOneLacksTodaysTimes() {
        AlarmFixture.settings()
        // The order 0 location loses today's row below, while the order 1 location keeps its
        // times.
        val lacking = AlarmFixture.save(41.0082, 28.9784, "Fatih", order = 0) { it.fajrAlarmTypeEnumOnTime = AlarmTypeEnum.ADHAN }
        val saved = AlarmFixture.save(40.9903, 29.0290, "Kadikoy", order = 1) { it.fajrAlarmTypeEnumOnTime = AlarmTypeEnum.ADHAN }
        AppHost.background {
            // Deletes only today's row, matched by lid and by the stored millis of today's date.
            NVDatabase.getInstance().openHelper.writableDatabase.execSQL("DELETE FROM prayer_times WHERE lid = ? AND gregorian_date = ?",
                arrayOf<Any>(lacking.lid, lacking.day().gregorianDate!!.millis))
        }

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        settle { AlarmFixture.prayerAlarms().isNotEmpty() && ShadowToast.shownToastCount() > 0 }
        // A second settle lets any remaining work run, so a duplicate toast would be counted by
        // the check below.
        settle()

        // Only Kadikoy's Fajr key is present. Fatih, which lacks today's times, gets no alarm.
        assertEquals(setOf(saved.lid * 100 + 0), AlarmFixture.prayerAlarms().keys)
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
