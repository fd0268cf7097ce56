/*
 * Handles the alarm broadcast. It reschedules alarms for all locations, registers the shared
 * screen on/off receiver with the application context if needed, and starts
 * AlarmNotificationService in the foreground with the alarm's extras.
 */
package tr.gov.elbedor.namazvaktim.futures.alarm.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.alarm.AlarmScheduler
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.services.AlarmNotificationService

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Null inputs and any other action are ignored, so stray broadcasts do nothing.
        if (intent != null && intent.action == "NAMAZ_VAKTIM_ALARM_ACTION" && context != null) {
            AlarmScheduler.scheduleAllLocations()
            val serviceIntent = Intent(NVApp.getInstance(), AlarmNotificationService::class.java)
            n0.log.Logger.info("Service is started")
            // Register the screen on/off receiver only once
            val screenReceiver = BaseActivity.alarmNotifScreenReceiver
            val appContext = NVApp.getInstance()
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            n0.log.Logger.error("AlarmNotifScreenReceiver register")
            try {
                if (!screenReceiver.isRegistered) {
                    appContext.registerReceiver(screenReceiver, filter)
                }
            } finally {
                // Set in finally, so a registration that throws still marks the receiver
                // registered, and later alarms skip registering it.
                screenReceiver.isRegistered = true
            }
            // Copies the incoming alarm extras so the service can read them.
            serviceIntent.putExtras(intent)
            ContextCompat.startForegroundService(NVApp.getInstance(), serviceIntent)
        }
    }
}
