package tr.gov.elbedor.namazvaktim

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start in its host (not a test): the server stand-in up on a free port and the app pointed
 * at it, the launcher activity started from the manifest's launcher intent, then each activity the app
 * starts, launched in turn as Android would. Each screen's visible texts are printed; on each screen
 * the first-run choices are taken as a user would: a dialog's Yes/OK or its first card, an intro's
 * Next and Done, a sheet's first card. A system screen the app opens answers OK.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    private val app = RuntimeEnvironment.getApplication()

    private fun name(view: View) = if (view.id > 0) runCatching { app.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""

    private fun texts(view: View?, out: MutableList<String> = mutableListOf()): List<String> {
        if (view == null || view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    private fun find(view: View, test: (View) -> Boolean): View? {
        if (view.visibility != View.VISIBLE) return null
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }

    /** The control a first-run user takes on this view tree, if any. */
    private fun choice(root: View): View? =
        find(root) { it is TextView && it.isClickable && it.text.toString() in listOf("Yes", "OK", "Done", "Next") }
            ?: find(root) { it.hasOnClickListeners() && name(it).contains("CvList") }
            ?: find(root) { it.hasOnClickListeners() && name(it).contains("Cv") }

    /** The dialog of the current screen: the last one shown since it started. */
    private fun openDialog(since: Int): Dialog? =
        ShadowDialog.getShownDialogs().drop(since).lastOrNull { it.isShowing }

    /** Answers a system screen the activity opened (no component of the app) with OK. */
    private fun answerSystemScreen(controller: ActivityController<out Activity>) {
        val activity = controller.get()
        val started = shadowOf(activity).peekNextStartedActivity() ?: return
        if (started.component != null && started.component!!.packageName == app.packageName) return
        shadowOf(activity).nextStartedActivity
        println("   system screen: ${started.action} ${started.data ?: ""}")
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        controller.pause().stop()
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null)
        controller.restart().start().resume()
        settle()
    }

    /** Runs the services the app starts, as Android would. */
    private fun runStartedServices() {
        while (true) {
            val service = shadowOf(app).nextStartedService ?: return
            println("   service started: ${service.component?.className}")
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(service.component!!.className) as Class<android.app.Service>, service).create().startCommand(0, 1)
        }
    }

    /** Bound services answer bindService with their binder, as Android would. */
    private fun bindableServices() {
        val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_SERVICES)
        for (service in info.services!!) {
            val intent = Intent().setClassName(app.packageName, service.name)
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildService(Class.forName(service.name) as Class<android.app.Service>, intent)
            val binder = runCatching { controller.get().onBind(intent) }.getOrNull() ?: continue
            controller.create()
            shadowOf(app).setComponentNameAndServiceForBindService(intent.component, binder)
        }
    }

    @Test
    fun start() {
        val port = server.ApiServer.start(0).address.port
        System.setProperty("nv.api.url", "http://127.0.0.1:$port/api/")
        System.setProperty("nv.huawei.url", "http://127.0.0.1:$port/mapApi/v1/siteService/")
        System.setProperty("nv.weather.url", "http://127.0.0.1:$port/data/2.5/")
        bindableServices()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var previous: ActivityController<out Activity>? = null
        repeat(8) {
            val next = intent ?: return
            @Suppress("UNCHECKED_CAST")
            val since = ShadowDialog.getShownDialogs().size
            val controller = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
            val activity = controller.get()
            previous?.let { if (it.get().isFinishing) it.pause().stop().destroy() }
            previous = controller
            settle()
            runStartedServices()
            println("== ${activity.javaClass.simpleName}: " + texts(activity.window.decorView).joinToString(" | "))
            for (step in 0 until 12) {
                if (shadowOf(activity).peekNextStartedActivity() != null) break
                val dialog = openDialog(since)
                val root = dialog?.window?.decorView ?: activity.window.decorView
                val control = choice(root) ?: break
                println("   ${if (dialog != null) "dialog: " + texts(root).joinToString(" | ") + "\n   " else ""}click: ${name(control).ifEmpty { (control as? TextView)?.text }}")
                control.performClick()
                settle()
                answerSystemScreen(controller)
                runStartedServices()
                if (dialog == null) println("   screen: " + texts(activity.window.decorView).joinToString(" | "))
            }
            intent = shadowOf(activity).nextStartedActivity
            println("   next: ${intent?.component?.className ?: "none"}")
        }
    }
}
