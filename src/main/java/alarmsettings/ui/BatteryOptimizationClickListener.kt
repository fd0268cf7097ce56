/*
 * Closes the sheet's dialog on tap and, when the battery-optimization request call returns true,
 * stores a true boolean under a fixed key in the app's private preferences.
 */
package alarmsettings.ui

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import app.image.request.PermissionUtils

class BatteryOptimizationClickListener(private val fragment: SetAlarmBottomSheet) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.dialog?.dismiss()
        // The activity null check comes first because requireActivity throws when the fragment is
        // detached; if the request call returns false, nothing is stored.
        if (fragment.activity != null && PermissionUtils.requestIgnoreBatteryOptimization(
                fragment.requireActivity()
            )
        ) {
            val sharedPref: SharedPreferences = fragment.requireActivity().getSharedPreferences(
                "namaz_vaktim_pref",
                Context.MODE_PRIVATE
            )
            val editor: SharedPreferences.Editor = sharedPref.edit()
            editor.putBoolean(
                "isIgnoringBatteryOptimizationsNotShowAgain",
                true
            )
            editor.apply()
        }
    }
}
