/*
 * Tests the default home-screen widget through Robolectric's AppWidgetManager shadow: createWidget
 * sends the provider its update, and getViewFor returns the views it last drew. The SavedLocations
 * helper stores locations, sets the clock and formats the expected times and countdowns. The main
 * looper is advanced by minutes to drive the refresh, and screen-off and screen-on broadcasts
 * pause and resume it. AppWidgetDefault.service is static and outlives a test, so it is nulled
 * before each test and stopped and nulled after.
 */
package tr.gov.elbedor.namazvaktim.futures.app_widgets.ui.widgets

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.alarm.settings.dao.UpdateMyLocationCallable
import io.reactivex.Completable
import org.junit.After
import org.junit.Assert.assertEquals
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
import tr.gov.elbedor.namazvaktim.services.SavedLocations
import java.time.Duration

/** The home-screen widget with the first location's times, refreshed each minute. */
@RunWith(RobolectricTestRunner::class)
class AppWidgetDefaultTest {

    /**
     * A fresh shadow of the manager at each use, so every test reads the one bound to the current
     * application.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    @Before fun setUp() {
        SavedLocations.reset()
        AppWidgetDefault.service = null
    }

    /**
     * Stops the locations and the widget's updates so no timer from this test fires in the next.
     */
    @After fun tearDown() {
        SavedLocations.stopAll()
        // The safe call skips this when no widget was placed and the service was never set.
        AppWidgetDefault.service?.stopUpdates()
        AppWidgetDefault.service = null
    }

    /**
     * Changes the district on the caller's object and writes it through the DAO off the main
     * thread; blockingAwait returns only once the row is stored. The same object is then what
     * assertShows compares with.
     */
    private fun rename(location: MyLocation, district: String) {
        location.district = district
        AppHost.background { Completable.fromCallable(UpdateMyLocationCallable(NVDatabase.getInstance().locationDao(), location)).blockingAwait() }
    }

    /**
     * Fajr has two views, plain and bold, so seven time-related ids follow the location's.
     */
    private fun assertShows(root: View, location: MyLocation) = SavedLocations.assertShows(root, location, R.id.appWidgetDefaultTvLocation,
        R.id.appWidgetDefaultTvFajr, R.id.appWidgetDefaultTvFajrBold, R.id.appWidgetDefaultTvSun, R.id.appWidgetDefaultTvDhuhr,
        R.id.appWidgetDefaultTvAsr, R.id.appWidgetDefaultTvMaghrib, R.id.appWidgetDefaultTvIsha)

    @Test
    fun placedWidgetShowsTheFirstLocationsTimesAndIsRefreshedEachMinute() {
        SavedLocations.settings()
        // Order 0 makes this the widget's first location; the order-1 location must not be shown.
        val first = SavedLocations.save(3501, order = 0)
        SavedLocations.save(1001, order = 1)
        // After the night prayer: the Fajr row shows tomorrow's, the countdown runs to it.
        SavedLocations.clockAt(SavedLocations.today(first).ishaTime!!.plusMinutes(10))
        // Day offset 1 gives tomorrow's row for the same location.
        val tomorrowFajr = SavedLocations.today(first, 1).fajrTime!!

        // The launcher places the widget: the provider gets its update.
        val id = widgets.createWidget(AppWidgetDefault::class.java, R.layout.app_widget_default)
        // The location name appearing is taken as the sign the first update has been drawn.
        settle { text(widgets.getViewFor(id), R.id.appWidgetDefaultTvLocation) == first.district }
        assertShows(widgets.getViewFor(id), first)
        // The countdown is to tomorrow's Fajr, since tonight's Isha has passed.
        assertEquals(SavedLocations.remaining(tomorrowFajr), text(widgets.getViewFor(id), R.id.appWidgetDefaultTvRemainingTime))

        rename(first, "Shibuya")
        // The rename alone does not redraw; one minute on the main looper lets the periodic
        // refresh run and read the new name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        settle { text(widgets.getViewFor(id), R.id.appWidgetDefaultTvLocation) == "Shibuya" }
        // The launcher redraws the widget from its last layout alone (restart, rotation).
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id)
        // first now holds "Shibuya", so this checks the rebuilt view kept the refreshed content.
        assertShows(widgets.getViewFor(id), first)
        // The bold Fajr row still shows tomorrow's time after the rebuild, formatted for this
        // location.
        assertEquals(SavedLocations.hhmm(tomorrowFajr, first), text(widgets.getViewFor(id), R.id.appWidgetDefaultTvFajrBold))
    }

    @Test
    fun screenOffPausesTheWidgetAndScreenOnBringsItUpToDate() {
        SavedLocations.settings()
        val first = SavedLocations.save(1001)
        val id = widgets.createWidget(AppWidgetDefault::class.java, R.layout.app_widget_default)
        settle { text(widgets.getViewFor(id), R.id.appWidgetDefaultTvLocation) == first.district }

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        settle { true }
        val before = first.district
        rename(first, "Moda")
        // Two minutes would bring two refreshes if the screen were on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        settle { true }
        // Still the old name: while the screen is off no refresh read the rename.
        assertEquals(before, text(widgets.getViewFor(id), R.id.appWidgetDefaultTvLocation))

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Screen on brings an update straight away, without waiting for the next minute.
        settle { text(widgets.getViewFor(id), R.id.appWidgetDefaultTvLocation) == "Moda" }
        assertShows(widgets.getViewFor(id), first)
    }
}
