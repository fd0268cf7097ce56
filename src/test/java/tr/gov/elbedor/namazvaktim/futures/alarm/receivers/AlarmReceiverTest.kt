package tr.gov.elbedor.namazvaktim.futures.alarm.receivers

import alarmsettings.ui.AlarmFixture
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.os.PowerManager
import app.alarm.AlarmScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.app
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTypeEnum
import tr.gov.elbedor.namazvaktim.futures.splash.ui.activities.SplashActivity
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.services.AlarmNotificationService

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    private lateinit var saved: AppHost.Saved

    @Before
    fun setUp() {
        AppHost.freshDatabase()
        AlarmFixture.skipFirstRun()
        AppHost.boot()
        // A new process: the screen receiver of an earlier test's app is not registered with this one.
        BaseActivity.alarmNotifScreenReceiver.isRegistered = false
        // The device plays any sound file it is given: one minute long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        AlarmFixture.settings()
        saved = AlarmFixture.save(40.9903, 29.0290, "Kadikoy") {
            it.dhuhrAlarmTypeEnumOnTime = AlarmTypeEnum.ADHAN
            it.asrAlarmTypeEnumBeforeTime = AlarmTypeEnum.PHONE
            it.asrSoundPathBeforeTime = "content://media/internal/audio/media/7"
            it.asrMinBeforeTime = 15
        }
        AlarmScheduler.scheduleAllLocations()
        settle { AlarmFixture.prayerAlarms().size == 2 }
    }

    /** The locations saved here are not left to other tests (the database instance outlives a test). */
    @After
    fun tearDown() = AppHost.freshDatabase()

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The alarm player the service holds (its sound), if any. */
    private fun player(): MediaPlayer? =
        AlarmNotificationService::class.java.getDeclaredField("player").apply { isAccessible = true }.get(null) as MediaPlayer?

    /**
     * Sends a broadcast PendingIntent of the app as Android does: to its explicit receiver only.
     * (Robolectric also hands an explicit intent to the other receivers whose filter has its action:
     * AlarmReceiver and DismissNotificationReceiver share NAMAZ_VAKTIM_ALARM_ACTION.)
     */
    private fun send(pendingIntent: PendingIntent) {
        val intent = shadowOf(pendingIntent).savedIntent
        (Class.forName(intent.component!!.className).newInstance() as BroadcastReceiver).onReceive(app, intent)
        AppHost.idle()
    }

    /** Android delivers the alarm entry the app set, then runs the service the receiver starts. */
    private fun fire(requestCode: Int): Notification {
        val alarm = AlarmFixture.prayerAlarms()[requestCode]!!
        AlarmFixture.alarmManager().scheduledAlarms.remove(alarm)
        val shown = notifications.allNotifications.size
        send(alarm.operation!!)
        settle { shadowOf(app).peekNextStartedService() != null }
        AppHost.runStartedServices()
        settle { notifications.allNotifications.size > shown && player()?.isPlaying == true }
        return notifications.allNotifications.last()
    }

    /** The Dhuhr alarm rings the Dhuhr adhan with a notification; its stop action silences and removes it. */
    @Test
    fun alarmRingsAdhanWithNotificationAndStopActionEndsIt() {
        val notification = fire(saved.lid * 100 + 20)
        assertEquals("Dhuhr", notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Kadikoy"))
        val player = player()!!
        assertTrue(player.isPlaying)
        assertEquals(DataSource.toDataSource(File(app.cacheDir, "ezan_ogle.mp3").path), shadowOf(player).dataSource)

        send(notification.actions[0].actionIntent)
        settle { player() == null }
        assertNull(player())
        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals(AlarmNotificationService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        // Firing re-armed the alarms from the stored times.
        settle { AlarmFixture.prayerAlarms().size == 2 }
        assertEquals(2, AlarmFixture.prayerAlarms().size)
    }

    /** Before-time alarm plays its own sound; screen on only silences; swiping or opening the app ends it. */
    @Test
    fun beforeTimeSoundScreenOnSwipeAndOpeningTheApp() {
        var notification = fire(saved.lid * 100 + 31)
        assertEquals("Asr - 15 min", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(DataSource.toDataSource("content://media/internal/audio/media/7"), shadowOf(player()!!).dataSource)
        assertTrue(BaseActivity.alarmNotifScreenReceiver.isRegistered)

        // Screen on while the service runs: the sound stops, the notification stays.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, AlarmNotificationService::class.java)
        }))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        settle { shadowOf(app).peekNextStartedService() != null }
        AppHost.runStartedServices()
        assertNull(player())
        assertEquals(1, notifications.allNotifications.size)

        // Swiping the notification away sends its delete intent.
        send(notification.deleteIntent)
        settle { notifications.allNotifications.isEmpty() }
        assertTrue(notifications.allNotifications.isEmpty())
        assertFalse(BaseActivity.alarmNotifScreenReceiver.isRegistered)

        // Opening the app (battery optimisation already off for it) stops a ringing alarm.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        notification = fire(saved.lid * 100 + 20)
        assertNotNull(player())
        AppHost.launch(SplashActivity::class.java)
        assertNull(player())
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
