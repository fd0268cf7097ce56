package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import android.Manifest
import android.location.Location
import android.location.LocationManager
import app.alarm.settings.dao.AlarmSettingsInsertCallable
import app.alarm.settings.dao.InsertLocationCallable
import app.alarm.settings.dao.InsertPrayerTimes
import app.image.request.ApiClientFactory
import app.network.api.LocationService
import io.reactivex.Completable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import tr.gov.elbedor.namazvaktim.models.AlarmSettings

@RunWith(RobolectricTestRunner::class)
class LocationFollowsDeviceTest {

    @Before
    fun start() = LocationTestHost.freshStart()

    /** Kadikoy stored as the first location with its month of times, as the list screen leaves it. */
    private fun kadikoyStored(): Long = background {
        val db = NVDatabase.getInstance()
        val result = ApiClientFactory.createService(LocationService::class.java)
            .getPrayerTimes("NamazVakti/Aylik", 1001, null, null).blockingFirst().resultLocation!!
        result.location!!.apply { district = "Kadikoy"; city = "Istanbul"; country = "Turkey" }
        val lid = Single.fromCallable(InsertLocationCallable(db.locationDao(), result.location!!)).blockingGet()
        result.prayerTimes!!.forEach { it.lid = lid.toInt() }
        Completable.fromCallable(InsertPrayerTimes(db.prayerTimeDao(), result.prayerTimes!!)).blockingAwait()
        Completable.fromCallable(AlarmSettingsInsertCallable(db.alarmSettingsDao(), AlarmSettings(lid.toInt()))).blockingAwait()
        lid
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun aNewDevicePositionMovesTheFirstLocationAndItsTimes() {
        val lid = kadikoyStored()
        app.getSharedPreferences("namaz_vaktim_pref", 0).edit().putBoolean("isLocationAlwaysUpToDate", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val before = background { NVDatabase.getInstance().locationDao().getLatest().blockingGet() }.prayerTimes!!.map { it.fajrTime!!.millis }.sorted()

        AppHost.launch(MainActivity::class.java)
        // The device now stands in Fatih (the geocoder says so).
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.0186; longitude = 28.9497; accuracy = 5f; time = System.currentTimeMillis()
        })
        val db = NVDatabase.getInstance()
        settle { background { db.locationDao().getLocations().blockingGet() }.single().district == "Fatih" }
        val first = background { db.locationDao().getLatest().blockingGet() }
        assertEquals(lid, first.location!!.id)
        assertEquals("Fatih", first.location!!.district)
        assertEquals(41.0186, first.location!!.latitude!!, 1e-6)
        settle { background { db.locationDao().getLatest().blockingGet() }.prayerTimes!!.map { it.fajrTime!!.millis }.sorted() != before }
        val after = background { db.locationDao().getLatest().blockingGet() }.prayerTimes!!.map { it.fajrTime!!.millis }.sorted()
        assertEquals(before.size, after.size)
        assertTrue(before != after)
    }
}
