/*
 * Checks the nearby-mosque screens in their GMS and HMS variants. With permission granted and a
 * simulated GPS fix by the Blue Mosque, the screen lists the server's mosques in a
 * LinearLayoutCompat, which the test reads back as text. Without permission the screen asks with
 * request code 11, and on refusal it offers the app settings or closes. The property and the
 * database are reset after every test.
 */
package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import androidx.appcompat.widget.LinearLayoutCompat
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
import tr.gov.elbedor.namazvaktim.AppHost.texts
import tr.gov.elbedor.namazvaktim.R

@RunWith(RobolectricTestRunner::class)
class MosquesNearLocationActivityTest {

    @Before
    fun start() = LocationTestHost.freshStart()

    /**
     * Not called in setup, because the refusal test needs the permissions absent at launch.
     */
    private fun granted() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @After
    fun end() {
        System.clearProperty("nv.mobile.services")
        LocationTestHost.emptied()
    }

    /** The device by the Blue Mosque: the nearest mosques of the server listed, nearest first. */
    private fun listsMosquesNearThePosition(activity: Activity) {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.0054; longitude = 28.9768; accuracy = 5f; time = System.currentTimeMillis()
        })
        val list = activity.findViewById<LinearLayoutCompat>(R.id.mosquesNearLlytList)
        settle { list.childCount > 0 }
        val shown = texts(list)
        // The fix stands at the mosque itself, so the first entry reads 0.0 km.
        assertTrue(shown.toString(), shown.first().startsWith("Sultanahmet Camii") && shown.first().contains("(0.0 km)"))
        // Each distance is taken between the last "(" and " km"; the list must equal its sorted
        // copy, so it never decreases.
        val km = shown.map { it.substringAfterLast("(").substringBefore(" km").toDouble() }
        assertEquals(km.sorted(), km)
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.mosques_near)))
    }

    @Test
    fun googleScreenListsMosquesNearThePosition() {
        granted()
        listsMosquesNearThePosition(AppHost.launch(GMSMosquesNearLocationActivity::class.java).get())
    }

    @Test
    fun huaweiScreenListsMosquesNearThePosition() {
        System.setProperty("nv.mobile.services", "hms")
        granted()
        listsMosquesNearThePosition(AppHost.launch(HMSMosquesNearLocationActivity::class.java).get())
    }

    @Test
    fun refusedPermissionOffersTheAppSettingsOrClosesTheScreen() {
        // Launched without granted(), so the screen asks for permission at once.
        val activity = AppHost.launch(GMSMosquesNearLocationActivity::class.java).get()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(11, asked.requestCode)
        val refused = IntArray(asked.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(11, asked.requestedPermissions, refused)
        settle { AppHost.openDialog() != null }
        AppHost.openDialog()!!.findViewById<android.view.View>(R.id.dialogYesNoBtnYes).performClick()
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // A second refusal; this time No closes the screen.
        activity.onRequestPermissionsResult(11, asked.requestedPermissions, refused)
        settle { AppHost.openDialog() != null }
        AppHost.openDialog()!!.findViewById<android.view.View>(R.id.dialogYesNoBtnNo).performClick()
        assertTrue(activity.isFinishing)
    }
}
