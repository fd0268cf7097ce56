/*
 * Tests the qibla compass under Robolectric with a fake rotation-vector sensor and simulated GPS
 * locations. device() registers the sensor and turns location on before each launch; Location
 * objects are fed to LocationManager, and sensor events carrying a chosen heading go to the
 * activity's listeners. The expected qibla comes from Location.bearingTo the Kaaba's coordinates.
 * It is compared with the arrow's rotation, the degree text and the Kaaba image's alpha. Other
 * tests cover the permission request, the refusal that leads to the app's settings page, and a
 * pause and resume before any location arrives.
 */
package tr.gov.elbedor.namazvaktim.futures.compass.ui.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.R
import kotlin.math.cos
import kotlin.math.sin

/**
 * The qibla compass: the device's position from LocationManager (through the bound location
 * service), the heading from the rotation-vector sensor, and the angle left to the qibla shown.
 */
@RunWith(RobolectricTestRunner::class)
class CompassActivityTest {

    private val app get() = AppHost.app
    private val sensors get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val locations get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Granted up front by tests that skip the permission dialog.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Boots the app host, adds a rotation-vector sensor and enables location with the GPS
     * provider; each test calls it before launching the compass.
     */
    private fun device(): Sensor {
        AppHost.boot()
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensors).addSensor(sensor)
        shadowOf(locations).setLocationEnabled(true)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        return sensor
    }

    /**
     * A GPS Location with 5 m accuracy, stamped with the current wall-clock time.
     */
    private fun fix(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude; this.longitude = longitude; accuracy = 5f; time = System.currentTimeMillis()
    }

    /** The phone lying flat, its top pointing `azimuth` degrees east of north. */
    private fun turn(sensor: Sensor, azimuth: Double) {
        val half = Math.toRadians(-azimuth) / 2
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat())).build())
        AppHost.idle()
    }

    /**
     * Location.bearingTo gives degrees east of true north in -180..180, so a qibla to the west
     * comes out negative.
     */
    private fun bearing(latitude: Double, longitude: Double) =
        fix(latitude, longitude).bearingTo(Location("").apply { this.latitude = 21.422492; this.longitude = 39.826178 })

    private fun degree(compass: CompassActivity) = compass.findViewById<TextView>(R.id.compassTvDegree).text.toString()
    private fun kaabaAlpha(compass: CompassActivity) = compass.findViewById<View>(R.id.compassImgKaaba).alpha

    @Test
    fun firstRunAsksForLocationThenShowsTheAngleToTheQibla() {
        val sensor = device()
        // The launch is held until the activity has recorded a permission request.
        val compass = AppHost.launch(CompassActivity::class.java) { shadowOf(it).lastRequestedPermission != null }.get()

        // The service asks for the location permission; the user grants it.
        val request = shadowOf(compass).lastRequestedPermission
        // The permission request code the compass uses; the same 11 is passed back below.
        assertEquals(11, request.requestCode)
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Robolectric only records the request, so it is answered by hand: grantPermissions
        // changes what permission checks return, and this call hands the grant results to the
        // activity.
        compass.onRequestPermissionsResult(11, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        AppHost.idle()

        // Istanbul.
        shadowOf(locations).simulateLocation(fix(41.0082, 28.9784))
        AppHost.settle { compass.findViewById<View>(R.id.compassLlytLoading).visibility == View.GONE }
        assertEquals(View.GONE, compass.findViewById<View>(R.id.compassLlytLoading).visibility)
        val qibla = bearing(41.0082, 28.9784)
        // Before any heading arrives, the arrow is turned by the full bearing.
        assertEquals(qibla, compass.findViewById<View>(R.id.compassRlytCompassArrow).rotation, 0.01f)

        turn(sensor, qibla.toDouble())
        // Heading equal to the bearing: nothing left to turn, and the Kaaba image is fully opaque.
        assertEquals("0°", degree(compass))
        assertEquals(1f, kaabaAlpha(compass), 0.001f)

        // Facing 90° short of the qibla, the text reads 90° and the image is faded below half.
        turn(sensor, qibla - 90.0)
        assertEquals("90°", degree(compass))
        assertTrue(kaabaAlpha(compass) < 0.5f)
    }

    @Test
    fun qiblaWestOfNorthAcrossTheZeroHeading() {
        val sensor = device()
        shadowOf(app).grantPermissions(*permissions)
        // With the permission already granted, the launch waits for locationBound instead of a
        // request.
        val compass = AppHost.launch(CompassActivity::class.java) { it.locationBound }.get()

        // Jakarta: Mecca lies west-north-west, a negative bearing, while the heading runs 0..360.
        shadowOf(locations).simulateLocation(fix(-6.2088, 106.8456))
        AppHost.settle { compass.findViewById<View>(R.id.compassLlytLoading).visibility == View.GONE }
        val qibla = bearing(-6.2088, 106.8456)
        assertTrue(qibla < 0)

        // Adding 360 puts the bearing in the heading's 0..360 range; the compass must still read
        // 0°.
        turn(sensor, qibla + 360.0)
        assertEquals("0°", degree(compass))
        assertEquals(1f, kaabaAlpha(compass), 0.001f)

        // 10° east of north while the qibla is about 295°: 75° apart, across north.
        turn(sensor, 10.0)
        // The expected text subtracts the negative bearing, so with a bearing of -65 it is 10 + 65
        // = 75°.
        assertEquals("${(10 - qibla).toInt()}°", degree(compass))
    }

    @Test
    fun refusedLocationOffersTheAppSettings() {
        device()
        val compass = AppHost.launch(CompassActivity::class.java) { shadowOf(it).lastRequestedPermission != null }.get()
        val request = shadowOf(compass).lastRequestedPermission
        compass.onRequestPermissionsResult(11, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        AppHost.idle()

        // The refusal opens a yes/no dialog whose text points to the app settings.
        val dialog = AppHost.openDialog()!!
        assertTrue(AppHost.texts(dialog.window!!.decorView).contains(compass.getString(R.string.open_app_settings_for_compass)))
        dialog.findViewById<View>(R.id.dialogYesNoBtnYes).performClick()
        val settings = shadowOf(compass).nextStartedActivityForResult
        // The settings screen is started for a result with code 10, separate from the permission
        // code 11.
        assertEquals(10, settings.requestCode)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        // The data URI names this app's package, so the settings open on its own details page.
        assertEquals("package:${compass.packageName}", settings.intent.dataString)

        // Back from the settings without the permission: asked again, foreground location alone (R and later).
        shadowOf(compass).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        AppHost.idle()
        val again = shadowOf(compass).lastRequestedPermission
        assertEquals(11, again.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), again.requestedPermissions.toList())
    }

    @Test
    fun leftBeforeTheFirstFixTheCompassStillFindsItOnReturn() {
        device()
        shadowOf(app).grantPermissions(*permissions)
        val controller = AppHost.launch(CompassActivity::class.java) { it.locationBound }
        val compass = controller.get()
        // Stopped and brought back before any location arrives.
        controller.pause().stop()
        controller.restart().start().resume()

        shadowOf(locations).simulateLocation(fix(41.0082, 28.9784))
        AppHost.settle { compass.findViewById<View>(R.id.compassLlytLoading).visibility == View.GONE }
        assertEquals(View.GONE, compass.findViewById<View>(R.id.compassLlytLoading).visibility)
        // The location delivered after the return still turns the arrow, so the listener works
        // after the pause.
        assertEquals(bearing(41.0082, 28.9784), compass.findViewById<View>(R.id.compassRlytCompassArrow).rotation, 0.01f)
    }
}
