package tr.gov.elbedor.namazvaktim.futures.menu.ui.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.android.controller.ActivityController
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import org.robolectric.Robolectric
import tr.gov.elbedor.namazvaktim.R
import app.image.request.BackgroundPrefs
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.futures.location.utils.VoiceEnum
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.UserSettings
import java.time.Duration

/**
 * What the menu's screens need before they open: a fresh database (its instance outlives a
 * test), the settings row, and one saved location with the month's times fetched from the server
 * stand-in through the app's own LocationService, stored through the app's own callables.
 */
object ScreensSeed {

    fun location(latitude: Double = 41.0082, longitude: Double = 28.9784): MyLocation {
        AppHost.freshDatabase()
        AppHost.boot()
        val month = AppHost.monthOf(latitude = latitude, longitude = longitude)
        // The backgrounds the server names become the settings' and the defaults, as adding a location does.
        val first = month.prayerTimes!!.first()
        AppHost.settings(UserSettings(0, LanguageEnum.EN, VoiceEnum.YC, fajrBg = first.fajrBg, sunBg = first.sunBg,
            dhuhrBg = first.dhuhrBg, asrBg = first.asrBg, maghribBg = first.maghribBg, ishaBg = first.ishaBg))
        val app = AppHost.app
        BackgroundPrefs.setFajrBackground(app, first.fajrBg!!); BackgroundPrefs.setSunBackground(app, first.sunBg!!)
        BackgroundPrefs.setDhuhrBackground(app, first.dhuhrBg!!); BackgroundPrefs.setAsrBackground(app, first.asrBg!!)
        BackgroundPrefs.setMaghribBackground(app, first.maghribBg!!); BackgroundPrefs.setIshaBackground(app, first.ishaBg!!)
        month.location!!.latitude = latitude
        month.location!!.longitude = longitude
        return AppHost.save(month).location
    }

    /** Runs the main looper's clock on, for animations (the menu's reveal) to end. */
    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Opens the menu from the main screen, taps the item, lets the reveal end and hands the menu's
     * result back to main, as Android does; returns the menu and what main started then.
     */
    fun choose(screen: ActivityController<MainActivity>, item: Int, leads: Boolean = true): Pair<MenuActivity, Intent?> {
        val main = screen.get()
        while (shadowOf(main).nextStartedActivityForResult != null) shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.mainRlytMenuBtn).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).clearNextStartedActivities()
        assertEquals(MainActivity.MENU_REQUEST, request.requestCode)
        assertEquals(MenuActivity::class.java.name, request.intent.component!!.className)
        val menu = Robolectric.buildActivity(MenuActivity::class.java, request.intent).setup().get()
        ScreensSeed.advance(300)
        menu.findViewById<View>(item).performClick()
        ScreensSeed.advance(500)
        assertTrue(menu.isFinishing)
        val result = shadowOf(menu)
        shadowOf(main).receiveResult(request.intent, result.resultCode, result.resultIntent)
        screen.restart().resume()
        AppHost.settle { !leads || shadowOf(main).peekNextStartedActivity() != null }
        return menu to shadowOf(main).nextStartedActivity
    }
}
