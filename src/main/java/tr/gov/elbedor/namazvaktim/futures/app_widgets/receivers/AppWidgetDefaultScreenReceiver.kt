package tr.gov.elbedor.namazvaktim.futures.app_widgets.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import tr.gov.elbedor.namazvaktim.futures.app_widgets.ui.widgets.AppWidgetDefault

/**
 * Pauses the widget's minute loop while the screen is off and restarts it when the screen comes on.
 */
class AppWidgetDefaultScreenReceiver : BroadcastReceiver() {
    var registered = false

    fun register(context: Context, filter: IntentFilter) {
        if (!registered) {
            context.registerReceiver(this, filter)
            registered = true
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_SCREEN_ON -> AppWidgetDefault.service?.refresh()
            Intent.ACTION_SCREEN_OFF -> AppWidgetDefault.service?.stopUpdates()
        }
    }
}
