/*
 * Drives SplashActivity under Robolectric from the package's launch intent and checks where it
 * sends the user on first and later runs. Each test builds the activity through launcher, which
 * waits until a dialog is open or the activity is finishing, and then reads the activities and
 * services it started from Robolectric's shadows. The first-run path answers the system
 * battery-optimization screen through answerBatteryScreen before the language dialog appears.
 * Room's instance is static, so tests reset the database with MainFixture.freshDatabase to start
 * clean and to leave nothing for later tests.
 */
package tr.gov.elbedor.namazvaktim.futures.splash.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.app
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.intro.ui.activities.IntroActivity
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainFixture
import tr.gov.elbedor.namazvaktim.services.UpdateOnesDBService

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** Room's instance is a static: the next test (of any class) gets its own database. */
    @After
    fun leaveNoDatabase() = MainFixture.freshDatabase()


    /**
     * Checks that the manifest's launch intent resolves to SplashActivity, so a manifest change
     * fails here first. setup() runs create, start and resume, and settle then waits for one of
     * the two outcomes the tests inspect: an open dialog or a finishing activity.
     */
    private fun launcher(): ActivityController<SplashActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().also { settle { AppHost.openDialog() != null || it.get().isFinishing } }
    }

    /** The system's battery screen answers, the exemption granted or not, and Splash comes back. */
    private fun answerBatteryScreen(controller: ActivityController<SplashActivity>, granted: Boolean) {
        val activity = controller.get()
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals("package:${app.packageName}", request.dataString)
        // Sets the exemption on the PowerManager shadow before the result arrives, so Splash
        // already sees the answer the user chose when it resumes.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, granted)
        // Replays leaving for the system screen and coming back. The activity pauses and stops
        // before receiveResult and restarts after it.
        controller.pause().stop()
        shadowOf(activity).receiveResult(request, if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        controller.restart().start().resume()
        // Waits for the language dialog's Georgia card, which follows a granted exemption.
        settle { AppHost.openDialog()?.window?.decorView?.findViewById<View>(R.id.bsLanguageCvGeorgia) != null }
    }

    /**
     * Throws if no dialog is open or the view id is missing from it, so a wrong screen fails the
     * test at the click.
     */
    private fun clickInDialog(id: Int) = AppHost.openDialog()!!.window!!.decorView.findViewById<View>(id).performClick()

    @Test
    fun firstRunAsksBatteryExemptionThenLanguageAndOpensIntro() {
        // With an empty database this is a first run: there is no settings row and no location.
        MainFixture.freshDatabase()
        val controller = launcher()
        val activity = controller.get()

        // Not exempt: the battery dialog; refusing on the system screen brings it back.
        clickInDialog(R.id.dialogIgnoringBatteryBtnYes)
        answerBatteryScreen(controller, granted = false)
        // After a refusal the battery dialog is shown again, and no activity has been started.
        assertTrue(AppHost.openDialog()!!.window!!.decorView.findViewById<View>(R.id.dialogIgnoringBatteryBtnYes) != null)
        assertNull(shadowOf(activity).peekNextStartedActivity())

        // Allowed: the language choice of the first run (settings row stored, no location yet).
        clickInDialog(R.id.dialogIgnoringBatteryBtnYes)
        answerBatteryScreen(controller, granted = true)
        clickInDialog(R.id.bsLanguageCvGeorgia)
        settle { activity.isFinishing }

        // Reads the settings on a background thread because Room rejects main-thread queries by
        // default. Picking the Georgia card stores KA.
        assertEquals(LanguageEnum.KA, AppHost.background { NVDatabase.getInstance().userSettingsDao().settings.blockingGet() }.defaultLanguage)
        // The intro opens, once, and the verses download starts.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component!!.className }.toList()
        // The sequence drains nextStartedActivity until it is null, so this checks that the intro
        // started exactly once and nothing else did.
        assertEquals(listOf(IntroActivity::class.java.name), started)
        assertEquals(UpdateOnesDBService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun returningUserGoesToMainOnlyWithIntroPassedAndASavedPlace() {
        MainFixture.savePlaces(1001)
        // The exemption is granted before launch, so Splash skips the battery dialog.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        val prefs = app.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)

        // Exempt already: no dialog; settings and a place stored: straight to Main.
        val toMain = launcher().get()
        settle { toMain.isFinishing }
        assertNull(AppHost.openDialog())
        assertEquals(MainActivity::class.java.name, shadowOf(toMain).nextStartedActivity.component!!.className)

        // The intro not passed yet (left before its Done): the intro again.
        prefs.edit().putBoolean("isIntroModePassed", false).commit()
        // The same database and place are kept, so only the cleared intro flag turns the route
        // from Main to Intro.
        val toIntro = launcher().get()
        settle { toIntro.isFinishing }
        assertEquals(IntroActivity::class.java.name, shadowOf(toIntro).nextStartedActivity.component!!.className)
    }

    @Test
    fun batteryDialogNamesTheSettingOfTheDevicesMaker() {
        // Each maker and model pair expects its own message resource. Because the database is
        // reset on every pass, each launch is a first run that shows the battery dialog.
        for ((maker, model, message) in listOf(Triple("samsung", "SM-G991B", R.string.battery_dialog_message_12), Triple("Google", "Pixel 8", R.string.battery_dialog_message_11))) {
            MainFixture.freshDatabase()
            // ShadowBuild changes Build.MANUFACTURER and Build.MODEL for the code under test to
            // read.
            org.robolectric.shadows.ShadowBuild.setManufacturer(maker)
            org.robolectric.shadows.ShadowBuild.setModel(model)
            launcher()
            val texts = AppHost.texts(AppHost.openDialog()!!.window!!.decorView)
            // Prints every text in the dialog if the expected message is missing.
            assertTrue(texts.toString(), app.getString(message) in texts)
        }
    }
}
