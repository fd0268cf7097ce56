package tr.gov.elbedor.namazvaktim.receivers

import alarmsettings.ui.AlarmFixture
import android.app.PendingIntent
import android.content.Intent
import android.media.AudioManager
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.app
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.database.NVDatabase

@RunWith(RobolectricTestRunner::class)
class SilentModeReceiverTest {

    private lateinit var saved: AppHost.Saved
    private val audio get() = app.getSystemService(AudioManager::class.java)

    @Before
    fun setUp() {
        AppHost.freshDatabase()
        AlarmFixture.skipFirstRun()
        AppHost.boot()
        AlarmFixture.settings(silentMode = true)
        saved = AlarmFixture.save(40.9903, 29.0290, "Kadikoy")
    }

    /** The locations saved here are not left to other tests (the database instance outlives a test). */
    @After
    fun tearDown() = AppHost.freshDatabase()

    private fun silentAlarms(): Map<String, ShadowAlarmManager.ScheduledAlarm> =
        AlarmFixture.alarmManager().scheduledAlarms
            .filter { it.operation != null && shadowOf(it.operation).savedIntent.component?.className == SilentModeReceiver::class.java.name }
            .associateBy { shadowOf(it.operation).savedIntent.action!! }

    /** Android sends the app's silent-mode alarm to SilentModeReceiver. */
    private fun fire(action: String) {
        val alarm = silentAlarms()[action]!!
        AlarmFixture.alarmManager().scheduledAlarms.remove(alarm)
        SilentModeReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        AppHost.idle()
    }

    /**
     * Whether the end of a period has had the setting's answer, off, from the background: its
     * handler has cancelled the period's pending intent (while the setting is on, it stays).
     */
    private fun silentModeCancelled() = PendingIntent.getBroadcast(app, 2026,
        Intent(app, SilentModeReceiver::class.java).setAction("SILENT_MODE_OFF"), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_NO_CREATE) == null

    /** The next of the location's prayers from now: today's first still to come, else tomorrow's Fajr. */
    private fun nextPrayer(): DateTime {
        val today = saved.day()
        return listOf(today.fajrTime, today.sunTime, today.dhuhrTime, today.asrTime, today.maghribTime, today.ishaTime)
            .map { it!! }.firstOrNull { it.isAfterNow } ?: today.fajrTime!!.plusDays(1)
    }

    /** Ringer muted 5 min before the next prayer, restored 30 min after it, then the next one set. */
    @Test
    fun ringerMutedBeforeNextPrayerAndRestoredAfterIt() {
        // The receiver that ends a silent period re-reads the setting and sets the next one.
        SilentModeReceiver().onReceive(app, Intent("SILENT_MODE_OFF"))
        settle { silentAlarms().size == 2 }
        // The ringer as the user has it.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        val next = nextPrayer()
        assertEquals(next.minusMinutes(5).millis, silentAlarms()["SILENT_MODE_ON"]!!.triggerAtTime)
        assertEquals(next.plusMinutes(30).millis, silentAlarms()["SILENT_MODE_OFF"]!!.triggerAtTime)

        fire("SILENT_MODE_ON")
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING))
        fire("SILENT_MODE_OFF")
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING))
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING))
        settle { silentAlarms().size == 2 }
        assertEquals(2, silentAlarms().size)
    }

    /** A ringer the user had muted stays muted; with the setting off, ending the period sets no next one. */
    @Test
    fun mutedRingerStaysMutedAndSettingOffStopsScheduling() {
        SilentModeReceiver().onReceive(app, Intent("SILENT_MODE_OFF"))
        settle { silentAlarms().size == 2 }
        shadowOf(audio).setIsStreamMute(AudioManager.STREAM_RING, true)
        fire("SILENT_MODE_ON")
        // The user turns silent mode off in the settings.
        AlarmFixture.settings(silentMode = false)
        fire("SILENT_MODE_OFF")
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING))
        settle { silentModeCancelled() }
        assertTrue(silentAlarms().isEmpty())
    }

    /** The first location's stored times lack today; no silent period is set and nothing fails. */
    @Test
    fun firstLocationLackingTodaysTimesSetsNoSilentPeriod() {
        AppHost.background {
            NVDatabase.getInstance().openHelper.writableDatabase.execSQL("DELETE FROM prayer_times WHERE lid = ? AND gregorian_date = ?",
                arrayOf<Any>(saved.lid, saved.day().gregorianDate!!.millis))
        }
        // What would end the app on a device: an exception no one catches on the main thread.
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            SilentModeReceiver().onReceive(app, Intent("SILENT_MODE_OFF"))
            settle()
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(listOf<Throwable>(), crashes)
        assertTrue(silentAlarms().isEmpty())
    }
}
