package tr.gov.elbedor.namazvaktim.services

import android.content.Context
import android.content.Intent
import app.alarm.settings.dao.UpdatePrayerTimes
import app.image.request.ApiClientFactory
import app.image.request.RxBus
import app.network.api.PrayerTimeVersionService
import io.reactivex.Completable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.app
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/** The background version check refreshing the stored monthly times. */
@RunWith(RobolectricTestRunner::class)
class UpdatePrayerTimesServiceTest {

    private val events = CopyOnWriteArrayList<RxEvent.EventUpdatePrayerTimes>()
    private val subscription = RxBus.observe(RxEvent.EventUpdatePrayerTimes::class.java).subscribe { events.add(it) }

    @Before fun setUp() = SavedLocations.reset()

    @After fun tearDown() {
        subscription.dispose()
        SavedLocations.stopAll()
    }

    private fun serverVersion() = SavedLocations.serverVersion()

    /** The server's data changes: its version goes up. */
    private fun raiseServerVersion(): Int {
        val version = serverVersion() + 1
        val connection = URL("http://127.0.0.1:${AppHost.port}/api/admin/version?version=$version").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        assertEquals(200, connection.responseCode)
        return version
    }

    /** Stored times gone stale: Fajr moved by 7 minutes, dates moved back by `days`. */
    private fun makeStale(location: MyLocation, days: Int = 0): List<PrayerTime> {
        val stale = SavedLocations.times(location).onEach {
            it.fajrTime = it.fajrTime!!.plusMinutes(7)
            it.gregorianDate = it.gregorianDate!!.minusDays(days)
        }
        AppHost.background { Completable.fromCallable(UpdatePrayerTimes(NVDatabase.getInstance().prayerTimeDao(), stale)).blockingAwait() }
        return SavedLocations.times(location)
    }

    private fun storedVersion() = AppHost.background { NVDatabase.getInstance().userSettingsDao().settings.blockingGet().prayerTimeVersion }

    /** As the main screen, the notification and the widget start the check. */
    private fun bind() {
        app.bindService(Intent(app, UpdatePrayerTimesService::class.java), BaseActivity.serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun fajrs(times: List<PrayerTime>) = times.map { it.fajrTime!!.millis }

    @Test
    fun newerServerVersionRefreshesEveryLocationsStoredMonth() {
        SavedLocations.settings(version = serverVersion())
        val istanbul = SavedLocations.save(1001, 0)
        val london = SavedLocations.save(2301, 1)
        val fresh = listOf(SavedLocations.times(istanbul), SavedLocations.times(london))
        makeStale(istanbul); makeStale(london)
        val version = raiseServerVersion()

        bind()
        settle { events.isNotEmpty() }
        settle { storedVersion() == version }
        assertEquals(version, storedVersion())
        assertEquals(listOf(RxEvent.EventUpdatePrayerTimes(true)), events)
        assertEquals(fajrs(fresh[0]), fajrs(SavedLocations.times(istanbul)))
        assertEquals(fajrs(fresh[1]), fajrs(SavedLocations.times(london)))
    }

    @Test
    fun sameVersionRefreshesOnlyMonthsStartedMoreThanFifteenDaysAgo() {
        SavedLocations.settings(version = serverVersion())
        val recent = SavedLocations.save(1001, 0)
        val old = SavedLocations.save(2301, 1)
        val fresh = SavedLocations.times(old)
        val recentStale = makeStale(recent, days = 3)
        makeStale(old, days = 20)

        bind()
        settle { events.isNotEmpty() }
        assertEquals(listOf(RxEvent.EventUpdatePrayerTimes(true)), events)
        assertEquals(fajrs(fresh), fajrs(SavedLocations.times(old)))
        assertEquals(fresh.map { it.gregorianDate!!.millis }, SavedLocations.times(old).map { it.gregorianDate!!.millis })
        assertEquals(fajrs(recentStale), fajrs(SavedLocations.times(recent)))
        assertNotEquals(fajrs(fresh), fajrs(recentStale))
    }

    @Test
    fun unreachableServerLeavesTheStoredTimesAndAnnouncesNoUpdate() {
        SavedLocations.settings(version = serverVersion())
        val istanbul = SavedLocations.save(1001)
        val stale = makeStale(istanbul, days = 20)
        raiseServerVersion()
        val url = System.getProperty("nv.api.url")
        System.setProperty("nv.api.url", "http://127.0.0.1:1/api/")
        try {
            bind()
            settle { events.isNotEmpty() }
        } finally {
            System.setProperty("nv.api.url", url)
        }
        assertEquals(listOf(RxEvent.EventUpdatePrayerTimes(false)), events)
        assertEquals(fajrs(stale), fajrs(SavedLocations.times(istanbul)))
        assertEquals(serverVersion() - 1, storedVersion())
    }
}
