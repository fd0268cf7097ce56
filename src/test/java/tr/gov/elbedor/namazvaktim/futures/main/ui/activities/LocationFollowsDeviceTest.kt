/*
 * Checks that, with the always-up-to-date location preference on, the main screen rewrites the
 * first stored location in place from the device's reported position and recomputes its prayer
 * times. Both tests run the shared followsTheDevice routine. One names the position through the
 * DeviceGeocoder shadow, and the other sets a system property instead. Each run stores one
 * location, sets the preference, grants location permissions and enables GPS, then records the
 * sorted Fajr instants as a baseline. It then launches the main screen, feeds fixes until the only
 * stored location is named Fatih, and waits for the times to change.
 */
package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import android.Manifest
import android.location.Location
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.app
import tr.gov.elbedor.namazvaktim.AppHost.background
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.DeviceGeocoder
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationTestHost

@RunWith(RobolectricTestRunner::class)
class LocationFollowsDeviceTest {

    /**
     * Runs before each test so it starts from LocationTestHost's fresh state.
     */
    @Before
    fun start() = LocationTestHost.freshStart()

    @After
    fun end() {
        // System properties live for the whole JVM, so the property set by the second test is
        // cleared here, or later tests would inherit that path.
        System.clearProperty("nv.mobile.services")
        LocationTestHost.emptied()
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun aNewDevicePositionMovesTheFirstLocationAndItsTimes() = followsTheDevice()

    /** On Huawei's services the new position is named by Huawei's Site API. */
    @Test
    fun onHuaweiServicesTheSiteApiNamesTheNewPosition() {
        System.setProperty("nv.mobile.services", "hms")
        followsTheDevice()
    }

    private fun followsTheDevice() {
        // The id of the stored location is kept to prove that the update reuses the same row.
        val lid = LocationTestHost.stored(1001)
        app.getSharedPreferences("namaz_vaktim_pref", 0).edit().putBoolean("isLocationAlwaysUpToDate", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Sorting the Fajr instants makes the before/after comparison independent of row order.
        val before = background { NVDatabase.getInstance().locationDao().getLatest().blockingGet() }.prayerTimes!!.map { it.fajrTime!!.millis }.sorted()

        AppHost.launch(MainActivity::class.java).get()
        // The device now stands in Fatih (the geocoder says so) and reports it, fix after fix, while
        // the main screen loads its locations.
        val db = NVDatabase.getInstance()
        // Each evaluation of this block reports a new fix before checking, so a fix can arrive
        // after the main screen has started listening.
        settle {
            shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 41.0186; longitude = 28.9497; accuracy = 5f; time = System.currentTimeMillis()
            })
            // single() throws if more than one location row exists, so this also requires the
            // position to replace the stored place rather than be added next to it.
            background { db.locationDao().getLocations().blockingGet() }.single().district == "Fatih"
        }
        val first = background { db.locationDao().getLatest().blockingGet() }
        assertEquals(lid, first.location!!.id)
        assertEquals("Fatih", first.location!!.district)
        assertEquals(41.0186, first.location!!.latitude!!, 1e-6)
        settle { background { db.locationDao().getLatest().blockingGet() }.prayerTimes!!.map { it.fajrTime!!.millis }.sorted() != before }
        val after = background { db.locationDao().getLatest().blockingGet() }.prayerTimes!!.map { it.fajrTime!!.millis }.sorted()
        // The same number of days, but different instants, shows the times were recomputed for the
        // new coordinates rather than dropped or appended.
        assertEquals(before.size, after.size)
        assertTrue(before != after)
    }
}
