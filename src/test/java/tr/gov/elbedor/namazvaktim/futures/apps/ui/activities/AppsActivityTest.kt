package tr.gov.elbedor.namazvaktim.futures.apps.ui.activities

import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.AppHost

/** The apps screen shows its page; its taps lead nowhere (the handler is empty in the app). */
@RunWith(RobolectricTestRunner::class)
class AppsActivityTest {

    /** The bound services answer as on a device (an earlier test's main screen may still bind one as this one runs). */
    @Before
    fun boot() = AppHost.boot()

    @Test
    fun appsScreenShowsAndATapStaysOnIt() {
        val apps = Robolectric.buildActivity(AppsActivity::class.java).setup().get()
        val root = apps.findViewById<View>(android.R.id.content)
        val tile = AppHost.find(root) { it.hasOnClickListeners() }!!
        tile.performClick()
        assertNull(shadowOf(apps).nextStartedActivity)
        assertFalse(apps.isFinishing)
    }
}
