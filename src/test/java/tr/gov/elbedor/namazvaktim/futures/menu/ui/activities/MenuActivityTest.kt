/*
 * Drives the menu through the main screen, with ScreensSeed.choose doing each open, tap and result
 * handoff. The first test seeds one location and launches main once. It reuses that controller for
 * every navigation item, the feedback chooser and the close button, so choose must clear what
 * earlier rounds started. The second test builds MenuActivity on its own, with no caller, to check
 * the item that starts an outside page.
 */
package tr.gov.elbedor.namazvaktim.futures.menu.ui.activities

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.apps.ui.activities.AppsActivity
import tr.gov.elbedor.namazvaktim.futures.browsers.ui.activities.BrowserActivity
import tr.gov.elbedor.namazvaktim.futures.compass.ui.activities.CompassActivity
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSMosquesNearLocationActivity
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationsEditActivity
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.quick_prayer_times.ui.activities.QuickPrayerTimesActivity
import tr.gov.elbedor.namazvaktim.futures.settings.ui.activities.SettingsActivity

/**
 * The menu as the user reaches it: the main screen's menu button opens it for result 15, a tap on
 * an item closes it (after its reveal) with the item's name, and the main screen's
 * onActivityResult starts the screen the item leads to.
 */
@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {

    @Test
    fun eachMenuItemOpensItsScreenThroughTheMainScreen() {
        ScreensSeed.location()
        // Launch waits until the menu button is enabled, because choose clicks it straight away.
        val screen = AppHost.launch(MainActivity::class.java) { it.findViewById<android.view.View>(R.id.mainRlytMenuBtn).isEnabled }
        val main = screen.get()

        // Maps each menu item id to the activity class main is expected to start after the menu
        // returns that item.
        val screens = mapOf(
            R.id.menuLlytQuickPrayerTimesBtn to QuickPrayerTimesActivity::class.java,
            R.id.menuLlytLocationsBtn to LocationsEditActivity::class.java,
            R.id.menuLlytReligiousDaysBtn to BrowserActivity::class.java,
            R.id.menuLlytMosquesBtn to GMSMosquesNearLocationActivity::class.java,
            R.id.menuLlytCompassBtn to CompassActivity::class.java,
            R.id.menuLlytSettingsBtn to SettingsActivity::class.java,
            R.id.menuLlytAppsBtn to AppsActivity::class.java,
        )
        for ((item, target) in screens) {
            // second is what main started after receiving the menu's result; the !! fails the test
            // if main started nothing.
            val started = ScreensSeed.choose(screen, item).second!!
            assertEquals(target.name, started.component!!.className)
            // The browser screen serves more than one kind of page, so the extra it is given is
            // checked too; the -1 default makes a missing extra fail.
            if (target == BrowserActivity::class.java) assertEquals(1, started.getIntExtra("browser_type", -1))
        }

        // Feedback: an e-mail to the feedback address, through the chooser, naming the app version.
        val chooser = ScreensSeed.choose(screen, R.id.menuLlytFeedbackBtn).second!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra(String) is deprecated on newer API levels; the untyped call is kept
        // because it works on all of them.
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The mail carries exactly one recipient address.
        assertEquals(listOf("feedback@app.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val version = main.packageManager.getPackageInfo(main.packageName, 0).versionName!!
        // The body must contain the installed package's versionName, read from the package
        // manager, not a fixed string.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains(version))

        // Close: the menu answers RESULT_CANCELED and the main screen starts nothing.
        val (closed, none) = ScreensSeed.choose(screen, R.id.menuRlytCloseBtn, leads = false)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
        assertNull(none)
    }

    @Test
    fun zekatOpensTheExternalPageAndTheMenuStaysOpenShowingItsVersion() {
        // Built without an intent or caller; setup() takes the activity through create, start and
        // resume.
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        // The version label ends with the build's version name.
        assertTrue(menu.findViewById<TextView>(R.id.menuTvVersion).text.endsWith("2.4.6"))
        menu.findViewById<android.view.View>(R.id.menuLlytZekatBtn).performClick()
        // nextStartedActivity is null if the click started nothing, which would fail the next
        // line.
        val page = shadowOf(menu).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://zekathesapla.tdv.org", page.dataString)
        // Unlike the navigation items, this item leaves the menu open.
        assertTrue(!menu.isFinishing)
    }
}
