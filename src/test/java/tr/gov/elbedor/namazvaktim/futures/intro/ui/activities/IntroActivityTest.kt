/*
 * Tests the first-run intro: passSlides walks the slides by pressing the button labelled Next
 * until it reads OK, and collects every text shown. The last OK opens a location chooser dialog
 * whose cards are tapped by id. The chosen card decides which screen is started, read from the
 * activity's queue of started activities. The "nv.mobile.services" system property chooses between
 * the GMS and HMS map screens and is cleared after each test.
 */
package tr.gov.elbedor.namazvaktim.futures.intro.ui.activities

import android.content.Context
import android.view.View
import android.widget.Button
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
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {

    /** The bound services answer as on a device (an earlier test's main screen may still bind one as this one runs). */
    @Before
    fun boot() = AppHost.boot()

    @After
    fun services() {
        // The property is process-wide; clearing it keeps the last chosen services from reaching
        // later tests.
        System.clearProperty("nv.mobile.services")
    }

    /** Pages through the slides with Next and presses the last slide's OK; returns the slides' texts. */
    private fun passSlides(activity: IntroActivity): List<String> {
        // Keeps first-seen order and counts each text once, however many slides repeat it.
        val seen = LinkedHashSet<String>()
        // At most six presses; no OK by then fails with the error below.
        for (i in 0 until 6) {
            seen.addAll(AppHost.texts(activity.window.decorView))
            val button = AppHost.find(activity.window.decorView) { it is Button && it.text.toString() in listOf("Next", activity.getString(R.string.OK)) } as Button
            // Read before the click, since the click may change the button's label.
            val done = button.text.toString() == activity.getString(R.string.OK)
            val before = button.text.toString() + AppHost.texts(activity.window.decorView)
            button.performClick()
            // Done when the chooser dialog opens (after OK) or the button label or the screen's
            // texts differ from the snapshot (after Next).
            settle { AppHost.openDialog() != null || button.text.toString() + AppHost.texts(activity.window.decorView) != before }
            if (done) return seen.toList()
        }
        throw AssertionError("no OK after the slides")
    }

    private fun chooser(id: Int) = AppHost.openDialog()!!.window!!.decorView.findViewById<View>(id)

    @Test
    fun slidesThenChooserOpensTheListScreen() {
        val activity = org.robolectric.Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val texts = passSlides(activity)
        // At least eight distinct texts over all slides; the message prints them when this fails.
        assertTrue(texts.toString(), texts.size >= 8)
        // Pressing the last OK stores that the intro was passed.
        assertTrue(app.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).getBoolean("isIntroModePassed", false))

        chooser(R.id.bsLocationChooserCvList).performClick()
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LocationFromListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun mapChoiceOpensTheMapOfTheDevicesServices() {
        // One fresh intro per services value, with the property set before the activity is built.
        for ((services, screen) in listOf("gms" to GMSLocationFromMapActivity::class.java, "hms" to HMSLocationFromMapActivity::class.java)) {
            System.setProperty("nv.mobile.services", services)
            val activity = org.robolectric.Robolectric.buildActivity(IntroActivity::class.java).setup().get()
            passSlides(activity)
            chooser(R.id.bsLocationChooserCvMap).performClick()
            settle { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
