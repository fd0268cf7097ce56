/*
 * Runs when the location dialog is dismissed and decides whether location is kept always up to
 * date. If updateFlag is set and every needed location permission is already granted, it stores
 * true under isLocationAlwaysUpToDate in namaz_vaktim_pref. Otherwise it stores false and resets
 * the first tab's icon to the default indicator. When permissions are missing, it requests them
 * with code 11, and because hasPermission stays false it also stores false in that pass.
 */
package app.main.location

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import kotlin.jvm.internal.Ref
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import java.util.ArrayList

/**
 * updateFlag is a shared Ref, so code holding the same Ref can change it before dismissal and this
 * listener reads the current value.
 */
class LocationPermissionDismissListener(
        val activity: MainActivity,
        iconContainer: View,
        val updateFlag: Ref.BooleanRef)
    : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        var hasPermission = false
        // If the flag is false, all permission checks are skipped and the code goes straight to
        // storing false.
        if (updateFlag.element) {
            // Before API 23, permissions are granted at install time, so hasPermission is set to
            // true without checking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val finePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                val coarsePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                val needPermissionsToAsk = ArrayList<String>()
                if (finePermission != PackageManager.PERMISSION_GRANTED) {
                    needPermissionsToAsk.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                if (coarsePermission != PackageManager.PERMISSION_GRANTED) {
                    needPermissionsToAsk.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                }
                // Background location is only asked on Android 10+ together with a missing fine location
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && finePermission < 0 && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    needPermissionsToAsk.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
                if (needPermissionsToAsk.isNotEmpty()) {
                    // If any permission is missing, a request with code 11 is made, and the code
                    // falls through to record false below.
                    ActivityCompat.requestPermissions(activity, needPermissionsToAsk.toTypedArray(), 11)
                } else {
                    hasPermission = true
                }
            } else {
                hasPermission = true
            }
            if (hasPermission) {
                val sp: SharedPreferences = activity.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                val editor = sp.edit()
                editor.putBoolean("isLocationAlwaysUpToDate", true)
                // commit writes to storage synchronously before returning, unlike apply.
                editor.commit()
                return
            }
        }
        val sp: SharedPreferences = activity.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean("isLocationAlwaysUpToDate", false)
        editor.commit()
        // Tab 0 of mainTlPagerDots gets the default indicator drawable. If that tab does not
        // exist, nothing changes.
        val firstTabIcon = activity.findViewById<TabLayout>(R.id.mainTlPagerDots).getTabAt(0)
        if (firstTabIcon != null) firstTabIcon.icon = ContextCompat.getDrawable(activity.applicationContext, R.drawable.location_tab_indicator_default
        )
    }
}
