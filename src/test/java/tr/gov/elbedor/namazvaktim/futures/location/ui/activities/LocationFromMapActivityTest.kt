/*
 * Drives the map-picking screens in both their GMS and HMS variants under Robolectric. Setup
 * grants location permission. A simulated GPS fix goes through the shadow LocationManager, and the
 * GMS tests that carry the config shadow Geocoder so any coordinate resolves to a Fatih address.
 * Each test launches the activity through AppHost and uses settle to wait for the Ok button or
 * dialog it expects. It then checks either the database (the adding path) or the activity's result
 * intent (the edit path). The property set to "hms" must be in place before an HMS activity is
 * launched; end clears it and LocationTestHost empties the database after every test.
 */
package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.Manifest
import android.app.Activity
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.app
import tr.gov.elbedor.namazvaktim.AppHost.background
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import java.util.Locale
import app.location.callbacks.LocationResponseConsumer
import app.location.callbacks.LocationSaveHandler
import com.google.android.gms.maps.GoogleMap
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

@RunWith(RobolectricTestRunner::class)
class LocationFromMapActivityTest {

    @Before
    fun start() {
        LocationTestHost.freshStart()
        // Granted here for every test; the permission tests deny both again before they launch, so
        // the activity sees the refusal at its first check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun end() {
        // The property is process-wide, so without clearing it an "hms" setting from one test
        // would carry over into the next test in the same run.
        System.clearProperty("nv.mobile.services")
        LocationTestHost.emptied()
    }

    /** The device stands in Fatih, Istanbul: the GPS provider on and its fix set. */
    private fun deviceAt(lat: Double, lng: Double) {
        val manager = app.getSystemService(LocationManager::class.java)
        // The provider is enabled before the fix is simulated, and the fix carries an accuracy and
        // the current time, so code reading them gets set values rather than defaults.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        })
    }

    /** Current position shown, OK pressed: the place and its month are stored with an alarm row. */
    private fun addCurrentPosition(activity: Activity) {
        deviceAt(41.0186, 28.9497)
        val ok = activity.findViewById<View>(R.id.currentLocationBtnOk)
        // settle polls until Ok is both enabled and visible; if it never gets there, the assertion
        // below prints every text on the screen to show what it shows instead.
        settle { ok.isEnabled && ok.visibility == View.VISIBLE }
        assertTrue(AppHost.texts(activity.window.decorView).toString(), ok.isEnabled)
        ok.performClick()
        // The dialog that opens after the click marks the end of the save, so the database is read
        // only after it appears.
        settle { AppHost.openDialog() != null }
        val stored = background { NVDatabase.getInstance().locationDao().getLatest().blockingGet() }
        assertNotNull(stored)
        assertEquals("Fatih", stored.location!!.district)
        assertEquals("Europe/Istanbul", stored.location!!.timeZone)
        // At least 28 rows: a stored month of prayer times, 28 being the shortest month.
        assertTrue(stored.prayerTimes!!.size >= 28)
        assertNotNull(background { NVDatabase.getInstance().alarmSettingsDao().getAlarmSettingsByLid(stored.location!!.id!!.toInt()).blockingGet() })
        // The stored latitude is the simulated fix's 41.0186, to within 1e-6.
        assertEquals(41.0186, stored.location!!.latitude!!, 1e-6)
        // Answers the follow-up question Yes, then checks that the main screen opens and that the
        // choice is stored in the preferences.
        LocationTestHost.firstLocationAnsweredYes(activity)
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun googleMapAddsTheCurrentPosition() {
        // Here DeviceGeocoder shadows android.location.Geocoder, so the Fatih district comes from
        // that shadow; the HMS case below runs without this config yet expects the same district.
        addCurrentPosition(AppHost.launch(GMSLocationFromMapActivity::class.java).get())
    }

    @Test
    fun huaweiMapAddsTheCurrentPosition() {
        // Set before the launch so the activity starts under the "hms" setting.
        System.setProperty("nv.mobile.services", "hms")
        addCurrentPosition(AppHost.launch(HMSLocationFromMapActivity::class.java).get())
    }

    /** The Google map opened from the edit screen, the device at Istanbul, Ok ready. */
    private fun editMapWithOkReady(): GMSLocationFromMapActivity {
        // The is_from_add_location_edit extra puts the map on the edit path, where Ok returns the
        // place as a result instead of storing it.
        val intent = android.content.Intent(app, GMSLocationFromMapActivity::class.java).putExtra("is_from_add_location_edit", true)
        val activity = AppHost.launch(GMSLocationFromMapActivity::class.java, intent).get()
        deviceAt(41.0186, 28.9497)
        val ok = activity.findViewById<View>(R.id.currentLocationBtnOk)
        settle { ok.isEnabled && ok.visibility == View.VISIBLE }
        return activity
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun fromTheEditScreenTheMapReturnsThePlaceUnsaved() {
        val activity = editMapWithOkReady()
        val ok = activity.findViewById<View>(R.id.currentLocationBtnOk)
        ok.performClick()
        // On the edit path Ok finishes the activity at once, with no dialog to wait for.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The picked place comes back as a Serializable ResultLocation under result_location.
        val picked = shadowOf(activity).resultIntent.getSerializableExtra("result_location") as tr.gov.elbedor.namazvaktim.models.ResultLocation
        assertEquals("Fatih", picked.location!!.district)
        assertEquals(41.0186, picked.location!!.latitude!!, 1e-6)
        // An empty location table shows the edit path stores nothing; saving is left to the edit
        // screen.
        assertTrue(background { NVDatabase.getInstance().locationDao().getLocations().blockingGet() }.isEmpty())
    }

    /** A successful answer that names no place: the error shows, on either map. */
    @Test
    fun aSuccessfulAnswerWithoutAPlaceShowsTheErrorOnBothMaps() {
        // Builds a successful response whose month has its location set to null, the case that
        // must end in the error dialog rather than a crash; as a function, it gives each map its
        // own instance.
        fun answer() = ResultLocationResponse(true, null, AppHost.monthOf(1001).apply { location = null }, DateTime.now())
        fun errorShown() = AppHost.texts(AppHost.openDialog()!!.window!!.decorView).contains(app.getString(R.string.an_error_occured))
        val gms = AppHost.launch(GMSLocationFromMapActivity::class.java).get()
        // googleMap is private, so reflection reads it, and settle waits until the screen has set
        // it, since the consumer needs a live GoogleMap.
        val mapField = GMSLocationFromMapActivity::class.java.getDeclaredField("googleMap").apply { isAccessible = true }
        settle { mapField.get(gms) != null }
        // The consumer is fed the answer directly, with no network round trip, to reach the
        // no-place case.
        LocationResponseConsumer<Any>(gms, mapField.get(gms) as GoogleMap, null).accept(answer())
        assertTrue(errorShown())
        // Dismissed so that the HMS check below finds its own dialog and not this one.
        AppHost.openDialog()!!.dismiss()

        System.setProperty("nv.mobile.services", "hms")
        val hms = AppHost.launch(HMSLocationFromMapActivity::class.java).get()
        settle { hms.huaweiMap != null }
        // The HMS screen exposes huaweiMap, so no reflection is needed; its answer goes through
        // LocationSaveHandler.
        LocationSaveHandler<Any>(hms, hms.huaweiMap!!, null).accept(answer())
        assertTrue(errorShown())
    }

    /** Location refused for good: the map offers the app settings (then asks again on return) or the list. */
    @Test
    fun refusedPermissionOffersTheAppSettingsOrTheList() {
        // Denied after setup's grant, so the launch finds no permission and asks at once.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = AppHost.launch(GMSLocationFromMapActivity::class.java).get()
        val asked = shadowOf(activity).lastRequestedPermission
        // The first request uses code 11 and leaves out background location.
        assertEquals(11, asked.requestCode)
        assertFalse(asked.requestedPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
        val refused = IntArray(asked.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_DENIED }
        // A denial for every permission that was asked.
        activity.onRequestPermissionsResult(11, asked.requestedPermissions, refused)
        settle { AppHost.openDialog() != null }
        // Refused is not taken for granted: the map does not go on to ask again.
        assertSame(asked, shadowOf(activity).lastRequestedPermission)
        AppHost.openDialog()!!.findViewById<View>(R.id.dialogYesNoBtnYes).performClick()
        // Yes opens the app's details settings, started for a result with request code 10.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals(10, settings.requestCode)

        // A second refusal brings the dialog back; this time No opens LocationFromListActivity and
        // closes the map.
        activity.onRequestPermissionsResult(11, asked.requestedPermissions, refused)
        settle { AppHost.openDialog() != null }
        AppHost.openDialog()!!.findViewById<View>(R.id.dialogYesNoBtnNo).performClick()
        assertEquals(LocationFromListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    /** Location not yet granted: each request the map makes (a fix shown, the GPS button) asks for foreground location alone, as Android 11 and later demand. */
    private fun asksForegroundAlone(activity: Activity, showFix: (Location) -> Unit) {
        // A bare fix with no accuracy or time, enough for the screen to react to a position.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.0186; longitude = 28.9497 }
        val background = Manifest.permission.ACCESS_BACKGROUND_LOCATION
        showFix(fix)
        assertFalse(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(background))
        // Shown a second time while the first request is still open; the new request must still
        // leave out background location.
        showFix(fix)
        assertFalse(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(background))
        activity.findViewById<View>(R.id.currentLocationBtnGps).performClick()
        assertFalse(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(background))
    }

    @Test
    fun googleMapAsksForForegroundLocationAlone() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = AppHost.launch(GMSLocationFromMapActivity::class.java).get()
        asksForegroundAlone(activity) { activity.onLocationUpdated(it) }
    }

    @Test
    fun huaweiMapAsksForForegroundLocationAlone() {
        System.setProperty("nv.mobile.services", "hms")
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = AppHost.launch(HMSLocationFromMapActivity::class.java).get()
        asksForegroundAlone(activity) { activity.onLocationUpdated(it) }
    }

    /** The GPS switched off and on again while the map is open, then the device moves to Ankara. */
    private fun gpsOffAndOnThenAnkara() {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // Each toggle is followed by idle so that its provider callback reaches the screen before
        // the next step.
        AppHost.idle()
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        AppHost.idle()
        deviceAt(39.9208, 32.8541)
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun googleMapFollowsTheDeviceOnceTheGpsIsBack() {
        val activity = editMapWithOkReady()
        val ok = activity.findViewById<View>(R.id.currentLocationBtnOk)
        // The screen's first fix was Fatih, so after the toggle the only new fix is Ankara's.
        gpsOffAndOnThenAnkara()
        settle()
        // The GPS button takes the map to the last fix the screen got.
        activity.findViewById<View>(R.id.currentLocationBtnGps).performClick()
        settle { ok.isEnabled && ok.visibility == View.VISIBLE }
        ok.performClick()
        val picked = shadowOf(activity).resultIntent.getSerializableExtra("result_location") as tr.gov.elbedor.namazvaktim.models.ResultLocation
        // A latitude of 39.9208 shows the screen kept receiving fixes after the GPS came back;
        // otherwise Ok would still return Fatih's 41.0186.
        assertEquals(39.9208, picked.location!!.latitude!!, 1e-6)
    }

    @Test
    fun huaweiMapFollowsTheDeviceOnceTheGpsIsBack() {
        System.setProperty("nv.mobile.services", "hms")
        val activity = AppHost.launch(HMSLocationFromMapActivity::class.java).get()
        deviceAt(41.0186, 28.9497)
        // currentLocation is read straight from the HMS screen: first awaited as non-null, then
        // below 41.0, which only the Ankara fix (39.9208) meets.
        settle { activity.currentLocation != null }
        gpsOffAndOnThenAnkara()
        settle { activity.currentLocation!!.latitude < 41.0 }
        assertEquals(39.9208, activity.currentLocation!!.latitude, 1e-6)
    }

    /** The location service dropped while the map was open, then the map closed: its binding is released all the same. */
    @Test
    fun huaweiMapReleasesTheBindingOfADroppedService() {
        System.setProperty("nv.mobile.services", "hms")
        // launch gets isServiceBound as its condition, so the disconnect below hits a service that
        // is bound.
        val controller = AppHost.launch(HMSLocationFromMapActivity::class.java) { it.isServiceBound }
        val activity = controller.get()
        // Plays the service dropping; the connection was still bound through the app, so destroy
        // has to release it on its own.
        activity.locationServiceConnection.onServiceDisconnected(null)
        controller.pause().stop().destroy()
        // The connection missing from boundServiceConnections shows the binding was released
        // despite the drop.
        assertFalse(shadowOf(app).boundServiceConnections.contains(activity.locationServiceConnection))
    }
}

/** The device's geocoder (Android's Geocoder, a service of the phone): it knows the place the device stands at. */
@Implements(android.location.Geocoder::class)
class DeviceGeocoder {
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> = listOf(Address(Locale.US).apply {
        subLocality = "Fatih"; adminArea = "Istanbul"; countryName = "Turkey"; latitude = lat; longitude = lng
    })
}
