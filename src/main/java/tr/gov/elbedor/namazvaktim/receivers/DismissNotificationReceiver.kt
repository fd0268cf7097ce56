/*
 * Stops the alarm service for either of two actions. For ALARM_ACTION_STOP it also cancels the
 * notification whose id is in the notification_id extra, and this is skipped when the extra is
 * absent (-1). Nothing happens when context is null.
 */
package tr.gov.elbedor.namazvaktim.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import tr.gov.elbedor.namazvaktim.services.AlarmNotificationService

class DismissNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        context?.let {
            if (intent?.action == "NAMAZ_VAKTIM_ALARM_ACTION") {
                AlarmNotificationService().stopAlarmService()
            }
            if (intent?.action ?: "" == "ALARM_ACTION_STOP") {
                val notifId = intent!!.getIntExtra("notification_id", -1)
                if (notifId != -1) {
                    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notifId)
                }
                AlarmNotificationService().stopAlarmService()
            }
        }
    }
}
