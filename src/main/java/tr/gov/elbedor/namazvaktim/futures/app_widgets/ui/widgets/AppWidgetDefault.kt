/*
 * Records in shared preferences whether a widget is placed. Each update refreshes the service or
 * binds it. The screen receiver is registered once. Removing the last widget stops and unbinds the
 * service. The companion's service field is the shared handle that this provider, the connection
 * and the screen receiver read.
 */
package tr.gov.elbedor.namazvaktim.futures.app_widgets.ui.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.app_widgets.services.AppWidgetDefaultService

/**
 * The home-screen widget. Its content comes from AppWidgetDefaultService, which this provider binds
 * (on the application context: a receiver may not bind) and which then refreshes it each minute.
 */
class AppWidgetDefault : AppWidgetProvider() {

    override fun onEnabled(context: Context) {
        // onEnabled runs when the first instance is placed. apply writes in the background.
        context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).edit().putBoolean("isWidgetEnabled", true).apply()
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // A local copy, so the null check and the call see the same value.
        val appWidgetService = service
        if (appWidgetService != null) {
            appWidgetService.refresh()
        } else {
            // Binding happens only while no service is connected. onServiceConnected then draws
            // the first time.
            context.applicationContext.bindService(Intent(context.applicationContext, AppWidgetDefaultService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
        // Screen on and off reach only receivers registered at runtime.
        BaseActivity.appWidgetScreenReceiver.register(context.applicationContext, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        })
    }

    override fun onDisabled(context: Context) {
        // onDisabled runs when the last instance is removed.
        context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).edit().putBoolean("isWidgetEnabled", false).apply()
        // Unbinds only when a service is connected, because unbinding a connection that was never
        // bound throws.
        service?.let {
            it.stopUpdates()
            context.applicationContext.unbindService(connection)
        }
        service = null
    }

    companion object {
        var service: AppWidgetDefaultService? = null

        val connection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                service = (binder as AppWidgetDefaultService.LocalBinder).getService()
                // First draw after binding.
                service?.refresh()
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // Runs when the service's process dies, not on unbind. The next onUpdate then
                // binds again.
                service = null
            }
        }
    }
}
