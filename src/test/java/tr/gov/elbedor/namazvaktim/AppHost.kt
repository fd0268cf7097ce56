package tr.gov.elbedor.namazvaktim

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.alarm.settings.dao.AlarmSettingsInsertCallable
import app.alarm.settings.dao.InsertLocationCallable
import app.alarm.settings.dao.InsertPrayerTimes
import app.alarm.settings.dao.InsertUserSettingsCallable
import app.image.request.ApiClientFactory
import app.network.api.LocationService
import io.reactivex.Completable
import io.reactivex.Single
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.UserSettings
import java.util.concurrent.Executors

/**
 * What Android does around the app in Robolectric, shared by the start and the tests: the server
 * stand-in up with the app pointed at it, services the app starts run, bound services answer with
 * their binder, the main looper run while background work lands, and the screen read; and the
 * state the tests start from: a fresh database, the settings row, and saved locations with their
 * month of times fetched from the stand-in through the app's LocationService and stored through
 * the app's own callables, as adding a location does.
 */
object AppHost {

    val app get() = RuntimeEnvironment.getApplication()

    /** The server stand-in on a free local port, started once; the app's hosts point at it. */
    val port: Int by lazy {
        val port = server.ApiServer.start(0).address.port
        System.setProperty("nv.api.url", "http://127.0.0.1:$port/api/")
        System.setProperty("nv.huawei.url", "http://127.0.0.1:$port/mapApi/v1/siteService/")
        System.setProperty("nv.weather.url", "http://127.0.0.1:$port/data/2.5/")
        port
    }

    /** Server up, and each service of the manifest that binds answering bindService with its own binder. */
    fun boot() {
        port
        // Timers and work that screens of an earlier test left on Rx's schedulers end here.
        io.reactivex.schedulers.Schedulers.shutdown()
        io.reactivex.schedulers.Schedulers.start()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES)
        val bound = info.services!!.mapNotNull { service ->
            val intent = Intent().setClassName(app.packageName, service.name)
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildService(Class.forName(service.name) as Class<Service>, intent)
            val binder = runCatching { controller.get().onBind(intent) }.getOrNull() ?: return@mapNotNull null
            // The location services are bound by class alone or with the location-service action.
            for (each in listOf(Intent(intent), Intent(intent).setAction(app.getString(R.string.location_service))))
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(each, intent.component, binder)
            controller
        }
        // Created once every binding is known, since a service may bind another as it starts.
        bound.forEach { it.create() }
    }

    /**
     * Runs the main looper, giving background threads time, until done() holds (at most 30 s, for a
     * loaded machine), or for about 6 s when nothing is awaited.
     */
    fun settle(done: (() -> Boolean)? = null) {
        for (i in 0 until if (done == null) 60 else 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done?.invoke() == true) return
            Thread.sleep(100)
        }
    }

    /** Runs what the main looper holds now (enough where nothing runs in the background). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A fresh database for this test: Room's instance is a static of NVDatabase that outlives a test's app. */
    fun freshDatabase() {
        val instance = NVDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (instance.get(null) as NVDatabase?)?.close()
        instance.set(null, null)
        app.deleteDatabase("namaz_vaktim.db")
    }

    /** Stores the settings row through the app's callable. */
    fun settings(settings: UserSettings) = background {
        Completable.fromCallable(InsertUserSettingsCallable(NVDatabase.getInstance().userSettingsDao(), settings)).blockingAwait()
    }

    /** A saved location and its stored month of times. */
    class Saved(val location: MyLocation, val times: List<PrayerTime>) {
        val lid get() = location.id!!.toInt()
        val zone: DateTimeZone get() = DateTimeZone.forID(location.timeZone)
        /** The stored row of the day `plusDays` from today in the location's zone. */
        fun day(plusDays: Int = 0): PrayerTime {
            val date = DateTime.now(zone).plusDays(plusDays).toLocalDate()
            return times.first { it.gregorianDate!!.withZone(zone).toLocalDate() == date }
        }
    }

    /** The server stand-in's month of times for a place, by its server id or by latitude and longitude, through the app's LocationService. */
    fun monthOf(cityId: Int? = null, latitude: Double? = null, longitude: Double? = null): ResultLocation {
        port
        return ApiClientFactory.createService(LocationService::class.java)
            .getPrayerTimes("NamazVakti/Aylik", cityId, latitude, longitude).blockingFirst().resultLocation!!
    }

    /** Saves the month as adding a location does, through the app's callables: the location row, its times and its alarm row (`alarm` alters it first). */
    fun save(month: ResultLocation, alarm: (AlarmSettings) -> Unit = {}): Saved = background {
        val db = NVDatabase.getInstance()
        val location = month.location!!
        location.id = Single.fromCallable(InsertLocationCallable(db.locationDao(), location)).blockingGet()
        val times = month.prayerTimes!!.onEach { it.lid = location.id!!.toInt() }
        Completable.fromCallable(InsertPrayerTimes(db.prayerTimeDao(), times)).blockingAwait()
        Completable.fromCallable(AlarmSettingsInsertCallable(db.alarmSettingsDao(), AlarmSettings(location.id!!.toInt()).also(alarm))).blockingAwait()
        Saved(location, times)
    }

    /** Runs the services the app started, as Android would. */
    fun runStartedServices() {
        while (true) {
            val service = shadowOf(app).nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(service.component!!.className) as Class<Service>, service).create().startCommand(0, 1)
        }
    }

    /** Starts the activity and runs the main looper until `ready` holds (by default, once). */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type), ready: (T) -> Boolean = { true }): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { controller -> settle { ready(controller.get()) } }

    /** Runs a database call off the main thread, as Room demands. */
    fun <T> background(block: () -> T): T =
        Executors.newSingleThreadExecutor().let { e -> try { e.submit(block).get() } finally { e.shutdown() } }

    fun name(view: View) = if (view.id > 0) runCatching { app.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""

    /** The visible texts under view, in order. */
    fun texts(view: View?, out: MutableList<String> = mutableListOf()): List<String> {
        if (view == null || view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    fun find(view: View, test: (View) -> Boolean): View? {
        if (view.visibility != View.VISIBLE) return null
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    /** The dialog shown last since `since` dialogs had been shown, if it is still up. */
    fun openDialog(since: Int = 0): Dialog? = ShadowDialog.getShownDialogs().drop(since).lastOrNull { it.isShowing }
}
