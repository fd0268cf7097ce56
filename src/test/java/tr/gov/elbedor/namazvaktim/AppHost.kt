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
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.Executors

/**
 * What Android does around the app in Robolectric, shared by the start and the tests: the server
 * stand-in up with the app pointed at it, services the app starts run, bound services answer with
 * their binder, the main looper run while background work lands, and the screen read.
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

    /** Runs the main looper, giving background threads time, until done() holds (or about 6 s). */
    fun settle(done: () -> Boolean = { false }) {
        for (i in 0 until 60) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }

    /** Runs the services the app started, as Android would. */
    fun runStartedServices() {
        while (true) {
            val service = shadowOf(app).nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(service.component!!.className) as Class<Service>, service).create().startCommand(0, 1)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }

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
