/*
 * Exercises the settings screen over the app's real Room database, each test seeded by
 * ScreensSeed.location(). The stored() helper reads the settings row back, and settleOn waits on
 * that read, because writes land asynchronously. Screens the settings page starts for a result are
 * answered with receiveResult, the way the system would. silentAlarms picks out the alarms aimed
 * at SilentModeReceiver. The battery test overwrites the static Build.BRAND, and the @After hook
 * restores it.
 */
package tr.gov.elbedor.namazvaktim.futures.settings.ui.activities

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.utils.VoiceEnum
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.menu.ui.activities.ScreensSeed
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.receivers.SilentModeReceiver
import tr.gov.elbedor.namazvaktim.services.PrayerTimesNotificationService

/**
 * The settings screen over the app's real database: each switch, the voice, the background per
 * prayer and the battery cards, each stored where the rest of the app reads it.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * A getter, so each use reads AppHost.app as it is at that moment rather than when the test
     * instance was built.
     */
    private val app get() = AppHost.app
    /**
     * Captured when JUnit creates the instance for a test, before that test can overwrite it.
     */
    private val brand = Build.BRAND

    /**
     * BRAND is a static field, so without restoring it every later test in the JVM would see the
     * overwritten brand.
     */
    @After
    fun brandBack() = ReflectionHelpers.setStaticField(Build::class.java, "BRAND", brand)

    /**
     * The row is read through AppHost.background and blocked on, keeping the Room query off the
     * main thread.
     */
    private fun stored(): UserSettings = AppHost.background { NVDatabase.getInstance().userSettingsDao().settings.blockingGet() }

    private fun open(): SettingsActivity {
        // The voice label is filled only once the settings row has loaded, so waiting for it means
        // the switches already show stored values when a test taps them.
        return AppHost.launch(SettingsActivity::class.java) { it.findViewById<TextView>(R.id.settingsTvVerseVoice).text.isNotEmpty() }.get()
    }

    private fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * The row is re-read on each evaluation, so the check sees the newest write.
     */
    private fun settleOn(check: (UserSettings) -> Boolean) = AppHost.settle { check(stored()) }

    /**
     * Recomputed on every access and filtered by the component of each PendingIntent's saved
     * intent, so alarms the app schedules for other receivers are not counted.
     */
    private val silentAlarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.component?.className == SilentModeReceiver::class.java.name }

    @Test
    fun switchesAndVoiceAreStoredAndActedOn() {
        ScreensSeed.location()
        // Do-not-disturb access is granted up front so the silent-mode switch schedules directly;
        // the next test covers the path without access.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationPolicyAccessGranted(true)
        val settings = open()
        // The label for the VoiceEnum.YC voice stored in the seed settings row.
        assertEquals("Yaşar Çuhadar", settings.findViewById<TextView>(R.id.settingsTvVerseVoice).text.toString())
        // The seed row starts with monthly times on, so the tap below turns them off.
        assertTrue(settings.findViewById<SwitchMaterial>(R.id.settingsSwitchMonthlyPrayerTimes).isChecked)

        // Prayer-times notification: on starts its service, off stops it.
        tap(settings, R.id.settingsSwitchNotification)
        settleOn { it.isPrayerTimesNotificationActive }
        assertTrue(stored().isPrayerTimesNotificationActive)
        // nextStartedService removes the entry it returns, so the check after the second tap sees
        // only the stop.
        assertEquals(PrayerTimesNotificationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        tap(settings, R.id.settingsSwitchNotification)
        settleOn { !it.isPrayerTimesNotificationActive }
        assertFalse(stored().isPrayerTimesNotificationActive)
        assertEquals(PrayerTimesNotificationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        // Monthly prayer times.
        tap(settings, R.id.settingsSwitchMonthlyPrayerTimes)
        settleOn { !it.isMonthlyPrayerTimesActive }
        assertFalse(stored().isMonthlyPrayerTimesActive)

        // Silent mode: on schedules the ringer change for the next prayer, off cancels it.
        tap(settings, R.id.settingsSwitchSilentMode)
        // Both the stored flag and at least one alarm for the silent-mode receiver must appear
        // before asserting.
        AppHost.settle { stored().isSilentModeActive && silentAlarms.isNotEmpty() }
        assertTrue(stored().isSilentModeActive)
        assertTrue(silentAlarms.isNotEmpty())
        tap(settings, R.id.settingsSwitchSilentMode)
        // Turning it off must both clear the flag and remove every silent-mode alarm.
        AppHost.settle { !stored().isSilentModeActive && silentAlarms.isEmpty() }
        assertFalse(stored().isSilentModeActive)
        assertTrue(silentAlarms.isEmpty())

        // Voice: the third reciter chosen and selected.
        tap(settings, R.id.settingsTvVerseVoiceBtn)
        val dialog = AppHost.openDialog() as AlertDialog
        // Position 2 is the third entry in the list; the view can be null because the click is
        // dispatched by position and id.
        dialog.listView.performItemClick(null, 2, 2)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The label changes on the main thread only after the row is written.
        AppHost.settle { stored().voiceEnum == VoiceEnum.DK && settings.findViewById<TextView>(R.id.settingsTvVerseVoice).text.toString() == "Davut Kaya" }
        assertEquals(VoiceEnum.DK, stored().voiceEnum)
        assertEquals("Davut Kaya", settings.findViewById<TextView>(R.id.settingsTvVerseVoice).text.toString())
    }

    @Test
    fun silentModeWithoutDoNotDisturbAccessAsksForItThenRunsOrTurnsOff() {
        ScreensSeed.location()
        val policy = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val settings = open()
        tap(settings, R.id.settingsSwitchSilentMode)
        // Lets the main looper run the tap's work so the dialog exists before it is looked up.
        AppHost.idle()
        val dialog = AppHost.openDialog()!!
        assertTrue(AppHost.texts(dialog.window!!.decorView).contains(settings.getString(R.string.do_not_disturb_message)))
        // This dialog's accept button has this id; clicking it must start the access settings for
        // a result.
        dialog.findViewById<View>(R.id.dialogIgnoringBatteryBtnYes).performClick()
        val access = shadowOf(settings).nextStartedActivityForResult
        assertEquals(1002, access.requestCode)
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, access.intent.action)

        // The user grants the access and comes back: silent mode is scheduled.
        policy.setNotificationPolicyAccessGranted(true)
        // The result code is RESULT_CANCELED, yet scheduling follows, so the screen acts on the
        // access it finds on return, not on the code.
        shadowOf(settings).receiveResult(access.intent, Activity.RESULT_CANCELED, null)
        AppHost.settle { stored().isSilentModeActive && silentAlarms.isNotEmpty() }
        assertTrue(stored().isSilentModeActive)
        assertTrue(silentAlarms.isNotEmpty())

        // Off; the access withdrawn; on again and the dialog cancelled: the switch goes back off.
        tap(settings, R.id.settingsSwitchSilentMode)
        // Access is withdrawn between the two taps, so turning it on again shows the dialog
        // instead of scheduling.
        policy.setNotificationPolicyAccessGranted(false)
        tap(settings, R.id.settingsSwitchSilentMode)
        AppHost.idle()
        // Cancelling the dialog must put the switch back off and leave no flag or alarm behind.
        AppHost.openDialog()!!.cancel()
        AppHost.settle { !stored().isSilentModeActive }
        assertFalse(settings.findViewById<SwitchMaterial>(R.id.settingsSwitchSilentMode).isChecked)
        assertFalse(stored().isSilentModeActive)
        assertTrue(silentAlarms.isEmpty())
    }

    @Test
    fun backgroundPerPrayerIsPickedDeletedAndReset() {
        ScreensSeed.location()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The Asr default written to preferences by the seed is read before the screen opens, so
        // the reset can be compared with it.
        val default = app.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).getString("defaultAsrBg", null)!!
        // Fajr's stored background is kept to prove that resetting Asr touches no other prayer.
        val fajr = stored().fajrBg
        val settings = open()

        // Pick: the gallery opens, and the chosen picture becomes Asr's background.
        tap(settings, R.id.settingsBtnAsr)
        val pick = shadowOf(settings).nextStartedActivityForResult
        assertEquals(1007, pick.requestCode)
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        // Any content URI works here; the screen stores it as a string, and the test checks only
        // that string.
        val picture = "content://media/external/images/media/7"
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(picture)))
        settleOn { it.asrBg == picture }
        assertEquals(picture, stored().asrBg)
        // After a change the screen sets RESULT_OK as its own result, which is what a caller such
        // as main receives when it closes.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)

        // Delete: no picture, the default colour shows.
        tap(settings, R.id.settingsImgAsrDeleteBtn)
        // Deleting stores the empty string, not null.
        settleOn { it.asrBg == "" }
        assertEquals("", stored().asrBg)
        AppHost.settle { settings.findViewById<ImageView>(R.id.settingsBtnAsr).drawable == null }
        assertNull(settings.findViewById<ImageView>(R.id.settingsBtnAsr).drawable)

        // Reset: the server's default picture for Asr comes back.
        tap(settings, R.id.settingsImgAsrRefreshBtn)
        settleOn { it.asrBg == default }
        assertEquals(default, stored().asrBg)
        assertEquals(fajr, stored().fajrBg)
    }

    @Test
    fun theMainScreenShowsTheDefaultColourOnceTheBackgroundsAreDeleted() {
        ScreensSeed.location()
        // Launch waits until the main frame shows a plain white ColorDrawable.
        val screen = AppHost.launch(MainActivity::class.java) { (it.findViewById<View>(R.id.mainFrameLayout).background as? ColorDrawable)?.color == Color.WHITE }
        val main = screen.get()
        assertEquals(Color.WHITE, (main.findViewById<View>(R.id.mainFrameLayout).background as ColorDrawable).color)

        // Settings from the menu (request 2007): every prayer's picture deleted, then closed.
        ScreensSeed.choose(screen, R.id.menuLlytSettingsBtn)
        // choose consumed the plain started-activity entry; the for-result record with its request
        // code is still queued here.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(MainActivity.SETTINGS, request.requestCode)
        // The settings screen is built from main's own request intent, as the system would start
        // it.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, request.intent).setup().get()
        AppHost.settle { settings.findViewById<TextView>(R.id.settingsTvVerseVoice).text.isNotEmpty() }
        for (delete in listOf(R.id.settingsImgFajrDeleteBtn, R.id.settingsImgSunDeleteBtn, R.id.settingsImgDhuhrDeleteBtn,
                R.id.settingsImgAsrDeleteBtn, R.id.settingsImgMaghribDeleteBtn, R.id.settingsImgIshaDeleteBtn)) tap(settings, delete)
        // All six prayers' backgrounds must be empty in the one row before closing.
        settleOn { listOf(it.fajrBg, it.sunBg, it.dhuhrBg, it.asrBg, it.maghribBg, it.ishaBg).all { bg -> bg == "" } }
        tap(settings, R.id.settingsImgCloseBtn)
        assertTrue(settings.isFinishing)

        // Handing the settings screen's result back to main is what makes main redraw its
        // background.
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        val colour = main.getColor(R.color.clrDefaultBG)
        AppHost.settle { (main.findViewById<View>(R.id.mainFrameLayout).background as ColorDrawable).color == colour }
        assertEquals(colour, (main.findViewById<View>(R.id.mainFrameLayout).background as ColorDrawable).color)
        // The image view above the frame must also be empty, so only the colour shows.
        assertNull(main.findViewById<ImageView>(R.id.mainImgBackground).drawable)
    }

    @Test
    fun storageRefusedForGoodOffersTheAppSettings() {
        ScreensSeed.location()
        val settings = open()
        tap(settings, R.id.settingsBtnFajr)
        val request = shadowOf(settings).lastRequestedPermission
        assertEquals(16, request.requestCode)
        // Every requested permission is answered with -1, PackageManager.PERMISSION_DENIED.
        settings.onRequestPermissionsResult(16, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        AppHost.idle()
        val dialog = AppHost.openDialog()!!
        // Accepting the dialog must open this app's details page in the system settings for a
        // result.
        dialog.findViewById<View>(R.id.dialogYesNoBtnYes).performClick()
        val details = shadowOf(settings).nextStartedActivityForResult
        assertEquals(10, details.requestCode)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.action)
    }

    @Test
    fun batteryCardsAskForTheExemptionAndHideOnceGranted() {
        ScreensSeed.location()
        // The brand is set before the screen opens, so the screen sees it when it decides which
        // cards to show.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "samsung")
        val samsung = ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")
        // Registering this activity lets the package manager resolve the component the screen
        // starts at the end.
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply { packageName = samsung.packageName; name = samsung.className })
        val settings = open()
        val card = settings.findViewById<View>(R.id.settingsCvIgnoringBattery)
        assertEquals(View.VISIBLE, card.visibility)

        tap(settings, R.id.settingsTvIgnoringBatteryBtn)
        val request = shadowOf(settings).nextStartedActivityForResult
        assertEquals(1000, request.requestCode)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.action)
        assertEquals("package:${settings.packageName}", request.intent.dataString)

        // The user allows it: the card goes and the choice is remembered.
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(settings.packageName, true)
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null)
        AppHost.idle()
        assertEquals(View.GONE, card.visibility)
        // The screen also stores a flag in preferences along with hiding the card.
        assertTrue(app.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).getBoolean("isIgnoringBatteryOptimizationsNotShowAgain", false))

        // Samsung's own battery list.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.settingsCvUnmonitoredApp).visibility)
        tap(settings, R.id.settingsTvUnmonitoredAppsBtn)
        // The tap must start exactly the registered component.
        assertEquals(samsung, shadowOf(settings).nextStartedActivity.component)
    }
}
