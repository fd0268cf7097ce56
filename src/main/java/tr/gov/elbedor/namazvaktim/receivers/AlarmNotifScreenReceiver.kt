/*
 * Broadcast receiver that, for any broadcast with a non-null context, scans the running services
 * for AlarmNotificationService. If that service is found, it is started again as a foreground
 * service with a sound_off extra. The isRegistered flag is never read here, so keeping it in step
 * with actual registration is left to callers.
 */
package tr.gov.elbedor.namazvaktim.receivers

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import n0.log.Logger
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.services.AlarmNotificationService

class AlarmNotifScreenReceiver : BroadcastReceiver() {
    var isRegistered = false

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.error("ScreenReceiver")

        if (context != null) {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var serviceRunning = false
            // Integer.MAX_VALUE asks for every running service the manager will report, and the
            // loop stops at the first class-name match.
            for (service in manager.getRunningServices(Integer.MAX_VALUE))
            {
                if (AlarmNotificationService::class.java.name == service.service.className)
                {
                    serviceRunning = true
                    break
                }
            }
            Logger.verbose("isMyServiceRunning: $serviceRunning")

            // A running alarm service gets told to turn its sound off
            if (serviceRunning)
            {
                val serviceIntent = Intent(NVApp.getInstance(), AlarmNotificationService::class.java)
                    .putExtra("notification_alarm_type", "sound_off")
                ContextCompat.startForegroundService(NVApp.getInstance(), serviceIntent)
            }
        }
    }

}
