package tr.gov.elbedor.namazvaktim.futures.menu.ui.activities

import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.android.controller.ActivityController
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import org.robolectric.Robolectric
import tr.gov.elbedor.namazvaktim.R
import app.alarm.settings.dao.AlarmSettingsInsertCallable
import app.alarm.settings.dao.InsertLocationCallable
import app.alarm.settings.dao.InsertPrayerTimes
import app.alarm.settings.dao.InsertUserSettingsCallable
import app.image.request.ApiClientFactory
import app.image.request.BackgroundPrefs
import app.network.api.LocationService
import io.reactivex.Completable
import io.reactivex.Single
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.futures.location.utils.VoiceEnum
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.UserSettings
import java.time.Duration

/**
 * What the screens of area E need before they open: the database emptied (its instance outlives a
 * test), the settings row, and one saved location with the month's times fetched from the server
 * stand-in through the app's own LocationService, stored through the app's own callables.
 */
object ScreensSeed {

    /**
     * AppHost.boot answers every bindService with the binder of the manifest's last service (Robolectric
     * keeps one default): here each service answers the intents the app binds it with, its class
     * alone or its class with the location-service action.
     */
    fun boot() {
        AppHost.boot()
        val app = AppHost.app
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES)
        for (service in info.services!!) {
            val intent = Intent().setClassName(app.packageName, service.name)
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildService(Class.forName(service.name) as Class<Service>, intent)
            val binder = runCatching { controller.get().onBind(intent) }.getOrNull() ?: continue
            controller.create()
            for (bound in listOf(Intent(intent), Intent(intent).setAction(app.getString(R.string.location_service))))
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bound, intent.component, binder)
        }
    }

    fun location(latitude: Double = 41.0082, longitude: Double = 28.9784): MyLocation {
        boot()
        return AppHost.background {
            val db = NVDatabase.getInstance()
            db.clearAllTables()
            val response = ApiClientFactory.createService(LocationService::class.java)
                .getPrayerTimes("NamazVakti/Aylik", null, latitude, longitude).blockingFirst()
            // The backgrounds the server names become the settings' and the defaults, as adding a location does.
            val first = response.resultLocation!!.prayerTimes!!.first()
            val settings = UserSettings(0, LanguageEnum.EN, VoiceEnum.YC, fajrBg = first.fajrBg, sunBg = first.sunBg,
                dhuhrBg = first.dhuhrBg, asrBg = first.asrBg, maghribBg = first.maghribBg, ishaBg = first.ishaBg)
            Completable.fromCallable(InsertUserSettingsCallable(db.userSettingsDao(), settings)).blockingAwait()
            val app = AppHost.app
            BackgroundPrefs.setFajrBackground(app, first.fajrBg!!); BackgroundPrefs.setSunBackground(app, first.sunBg!!)
            BackgroundPrefs.setDhuhrBackground(app, first.dhuhrBg!!); BackgroundPrefs.setAsrBackground(app, first.asrBg!!)
            BackgroundPrefs.setMaghribBackground(app, first.maghribBg!!); BackgroundPrefs.setIshaBackground(app, first.ishaBg!!)
            val location = response.resultLocation!!.location!!
            location.latitude = latitude
            location.longitude = longitude
            location.id = Single.fromCallable(InsertLocationCallable(db.locationDao(), location)).blockingGet()
            val times = response.resultLocation!!.prayerTimes!!
            times.forEach { it.lid = location.id!!.toInt() }
            Completable.fromCallable(InsertPrayerTimes(db.prayerTimeDao(), times)).blockingAwait()
            Completable.fromCallable(AlarmSettingsInsertCallable(db.alarmSettingsDao(), AlarmSettings(location.id!!.toInt()))).blockingAwait()
            location
        }
    }

    /** Starts the activity as AppHost.launch does, but settles only until `ready` holds. */
    fun <T : android.app.Activity> launch(type: Class<T>, ready: (T) -> Boolean = { true }) =
        Robolectric.buildActivity(type).setup().also { c -> AppHost.settle { ready(c.get()) } }

    /** Runs what the main looper holds now. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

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
