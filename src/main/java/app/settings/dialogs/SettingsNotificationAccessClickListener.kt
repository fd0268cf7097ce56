package app.settings.dialogs

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Toast
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.settings.ui.activities.SettingsActivity

/**
 * OK button of the settings screen's do-not-disturb dialog: closes the dialog and opens the
 * notification-policy access screen for this app (result under DO_NOT_DISTURB_ACCESS), falling back to the screen
 * for all apps, then to the main settings screen with a toast.
 */
class SettingsNotificationAccessClickListener(private val activity: SettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.doNotDisturbDialog?.dismiss()

        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted) {
            try {
                activity.startActivityForResult(
                    Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Uri.parse("package:${activity.packageName}")),
                    MainActivity.DO_NOT_DISTURB_ACCESS
                )
            } catch (e1: ActivityNotFoundException) {
                try {
                    activity.startActivityForResult(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), MainActivity.DO_NOT_DISTURB_ACCESS)
                } catch (e2: ActivityNotFoundException) {
                    activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.do_not_disturb_access_not_found_message),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
