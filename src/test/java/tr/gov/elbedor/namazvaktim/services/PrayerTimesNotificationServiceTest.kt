/*
 * Runs PrayerTimesNotificationService through SavedLocations, which starts the queued services in
 * Robolectric controllers and can fix the Joda clock. Tests register the screen receiver, run the
 * started services and read the notification with id 4231 from the shadow NotificationManager.
 * They then inflate its contentView and compare its texts with the stored times. Minute updates
 * are driven by moving the fixed clock and idling the main looper for one minute. setUp resets the
 * database and receivers, and tearDown destroys the services and restores the system clock, so
 * subscriptions and the fixed time do not leak into other tests.
 */
package tr.gov.elbedor.namazvaktim.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.alarm.settings.dao.UpdateMyLocationCallable
import app.image.request.RxBus
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent
import io.reactivex.Completable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.app
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.services.SavedLocations.text
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.MyLocation
import java.time.Duration

/** The ongoing notification with the first location's times, refreshed each minute. */
@RunWith(RobolectricTestRunner::class)
class PrayerTimesNotificationServiceTest {

    private val manager get() = app.getSystemService(NotificationManager::class.java)

    @Before fun setUp() = SavedLocations.reset()

    @After fun tearDown() = SavedLocations.stopAll()

    /**
     * Returns null until the service posts a notification under this id, and again after the
     * notification is removed.
     */
    private fun notification(): Notification? = shadowOf(manager).getNotification(4231)

    /** The notification's collapsed view as the shade shows it. */
    private fun shown(): View = notification()!!.contentView.apply(app, FrameLayout(app))

    /**
     * Passes the notification's view ids for the name, Fajr in plain and bold, and the other five
     * times.
     */
    private fun assertShows(location: MyLocation) = SavedLocations.assertShows(shown(), location, R.id.notifTvLocation,
        R.id.notifTvFajr, R.id.notifTvFajrBold, R.id.notifTvSun, R.id.notifTvDhuhr, R.id.notifTvAsr, R.id.notifTvMaghrib, R.id.notifTvIsha)

    @Test
    fun notificationShowsTheFirstLocationsTimesAndIsRefreshedEachMinute() {
        // The stored version equals the server's, so the check at Asr reports that no refresh is
        // needed.
        SavedLocations.settings(notification = true, version = SavedLocations.serverVersion())
        val first = SavedLocations.save(1001, order = 0)
        // A second location with order 1 must not appear, because only the first one is shown.
        SavedLocations.save(2301, order = 1)
        val today = SavedLocations.today(first)
        // Ten minutes after Dhuhr the countdown runs to Asr.
        SavedLocations.clockAt(today.dhuhrTime!!.plusMinutes(10))

        // As the settings switch, the main screen and the boot receiver start it.
        PrayerTimesNotificationService().registerScreenReceiver()
        // registerScreenReceiver on a bare instance only queues service starts, and this call runs
        // them.
        SavedLocations.runStartedServices()
        settle { notification()?.contentView != null }
        assertTrue(notification()!!.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertShows(first)
        // remaining divides the gap by 60000 and splits it into hours and minutes; a gap of 195
        // minutes prints "03:15".
        assertEquals(SavedLocations.remaining(today.asrTime!!), text(shown(), R.id.notifTvRemainingTime))

        // The first location changes (the device moved): a minute later the notification follows.
        first.district = "Moda"
        // Updates the row through the app's own callable on a background thread, as the app would
        // when the location moves.
        AppHost.background { Completable.fromCallable(UpdateMyLocationCallable(NVDatabase.getInstance().locationDao(), first)).blockingAwait() }
        SavedLocations.clockAt(today.dhuhrTime!!.plusMinutes(11))
        // Moving the clock one minute and idling the looper for a minute runs the update the
        // service has posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        settle { text(shown(), R.id.notifTvLocation) == "Moda" }
        assertShows(first)
        assertEquals(SavedLocations.remaining(today.asrTime!!), text(shown(), R.id.notifTvRemainingTime))

        // The afternoon prayer comes: the countdown runs to the next one and the server's version is
        // checked (the same as the stored one, so nothing is refreshed).
        val checked = RxBus.observe(RxEvent.EventUpdatePrayerTimes::class.java).test()
        SavedLocations.clockAt(today.asrTime!!.plusMinutes(1))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        settle { checked.valueCount() > 0 }
        checked.assertValue(RxEvent.EventUpdatePrayerTimes(false))
        assertEquals(SavedLocations.remaining(today.maghribTime!!), text(shown(), R.id.notifTvRemainingTime))
        // Ends the bus subscription so it does not reach other tests.
        checked.dispose()
    }

    @Test
    fun screenOffStopsTheMinuteUpdatesScreenOnRestartsThemAndTurningOffRemovesIt() {
        SavedLocations.settings(notification = true)
        SavedLocations.save(1001)
        PrayerTimesNotificationService().registerScreenReceiver()
        SavedLocations.runStartedServices()
        settle { notification()?.contentView != null }
        // Holds the running instance so its updateRunnable can be checked after each screen event.
        val service = SavedLocations.service(PrayerTimesNotificationService::class.java)!!

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        settle { shadowOf(app).peekNextStartedService() != null }
        SavedLocations.runStartedServices()
        // Screen off leads to a new start command, which clears the posted minute update.
        assertNull(service.updateRunnable)

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        settle { shadowOf(app).peekNextStartedService() != null }
        SavedLocations.runStartedServices()
        assertNotNull(service.updateRunnable)

        // The switch turned off: the service stops, the notification and the screen receiver go.
        SavedLocations.stopAll()
        assertNull(notification())
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Gives any delayed start time to be queued before checking that none was.
        Thread.sleep(1500)
        settle { true }
        assertNull(shadowOf(app).peekNextStartedService())
    }
}
