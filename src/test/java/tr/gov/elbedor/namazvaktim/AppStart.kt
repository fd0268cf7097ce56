package tr.gov.elbedor.namazvaktim

import android.app.Activity
import android.content.Intent
import android.os.PowerManager
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import tr.gov.elbedor.namazvaktim.AppHost.app
import tr.gov.elbedor.namazvaktim.AppHost.find
import tr.gov.elbedor.namazvaktim.AppHost.name
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.AppHost.texts

/**
 * The app's start in its host (not a test): the server stand-in up and the app pointed at it, the
 * launcher activity started from the manifest's launcher intent, then each activity the app starts,
 * launched in turn as Android would. Each screen's visible texts are printed; on each screen the
 * first-run choices are taken as a user would: a dialog's Yes/OK, a sheet's list card or first card, an
 * intro's Next and Done. A system screen the app opens answers OK.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    /** The control a first-run user takes on this view tree, if any. */
    private fun choice(root: View): View? =
        find(root) { it is TextView && it.isClickable && it.text.toString() in listOf("Yes", "OK", "Done", "Next") }
            ?: find(root) { it.hasOnClickListeners() && name(it).contains("CvList") }
            ?: find(root) { it.hasOnClickListeners() && name(it).contains("Cv") }

    /** Answers a system screen the activity opened (no component of the app) with OK. */
    private fun answerSystemScreen(controller: ActivityController<out Activity>) {
        val activity = controller.get()
        val started = shadowOf(activity).peekNextStartedActivity() ?: return
        if (started.component?.packageName == app.packageName) return
        shadowOf(activity).nextStartedActivity
        println("   system screen: ${started.action} ${started.data ?: ""}")
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        controller.pause().stop()
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null)
        controller.restart().start().resume()
        settle()
    }

    @Test
    fun start() {
        AppHost.boot()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var previous: ActivityController<out Activity>? = null
        repeat(8) {
            val next = intent ?: return
            val since = ShadowDialog.getShownDialogs().size
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
            val activity = controller.get()
            previous?.let { if (it.get().isFinishing) it.pause().stop().destroy() }
            previous = controller
            settle()
            AppHost.runStartedServices()
            println("== ${activity.javaClass.simpleName}: " + texts(activity.window.decorView).joinToString(" | "))
            for (step in 0 until 12) {
                if (shadowOf(activity).peekNextStartedActivity() != null) break
                val dialog = AppHost.openDialog(since)
                val root = dialog?.window?.decorView ?: activity.window.decorView
                val control = choice(root) ?: break
                println("   ${if (dialog != null) "dialog: " + texts(root).joinToString(" | ") + "\n   " else ""}click: ${name(control).ifEmpty { (control as? TextView)?.text }}")
                control.performClick()
                settle()
                answerSystemScreen(controller)
                AppHost.runStartedServices()
                if (dialog == null) println("   screen: " + texts(activity.window.decorView).joinToString(" | "))
            }
            intent = shadowOf(activity).nextStartedActivity
            println("   next: ${intent?.component?.className ?: "none"}")
        }
    }
}
