package app.settings.dialogs

import android.content.DialogInterface
import android.view.View
import com.google.android.material.switchmaterial.SwitchMaterial
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.settings.ui.activities.SettingsActivity

/**
 * Cancel of the settings screen's do-not-disturb dialog: without access silent mode cannot run, so
 * the switch goes back off (its listener then cancels the silent-mode alarms and stores false).
 */
class SettingsSilentModeDismissListener(
    private val activity: SettingsActivity,
    private val alertLayout: View
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        activity.findViewById<SwitchMaterial>(R.id.settingsSwitchSilentMode).isChecked = false
    }
}
