package app.image.request

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.widget.Toast
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity

/**
 * Utility class for permission-related operations.
 */
object PermissionUtils {

    /**
     * Requests to disable battery optimizations.
     * 
     * @param activity The activity context.
     * @return true if not being optimized by battery, false otherwise.
     */
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimization(activity: Activity?): Boolean {
        // A null activity returns false without asking the user anything.
        if (activity != null) {
            val pkg = activity.packageName
            val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Below M there is no battery optimization to exempt from, so the app counts as not
            // optimized.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (powerManager.isIgnoringBatteryOptimizations(pkg)) {
                    true
                } else {
                    // On R and later, as on earlier versions, the request intent carries
                    // "package:" with the package name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$pkg"))
                            // The request code lets the caller pick out this result in
                            // onActivityResult.
                            activity.startActivityForResult(intent, MainActivity.BATTERY_OPTIMIZATIONS)
                        } catch (e: ActivityNotFoundException) {
                            // When nothing handles the request intent, the app details screen
                            // opens instead and a toast explains this.
                            activity.startActivity(
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 
                                    Uri.parse("package:$pkg"))
                            )
                            Toast.makeText(activity, 
                                NVApp.getInstance().getString(R.string.battery_opt_activity_not_found_message), 
                                Toast.LENGTH_LONG).show()
                        }
                    } else {
                        try {
                            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, 
                                Uri.parse("package:$pkg"))
                            activity.startActivityForResult(intent, MainActivity.BATTERY_OPTIMIZATIONS)
                        } catch (e: ActivityNotFoundException) {
                            activity.startActivity(
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 
                                    Uri.parse("package:$pkg"))
                            )
                            Toast.makeText(activity, 
                                NVApp.getInstance().getString(R.string.battery_opt_activity_not_found_message), 
                                Toast.LENGTH_LONG).show()
                        }
                    }
                    // Returns false even when the request screen opened, so the caller learns the
                    // choice only from the activity result.
                    false
                }
            } else {
                true
            }
        }
        return false
    }

    /**
     * Checks if location permissions are granted.
     * 
     * @param permissions The permissions requested.
     * @param grantResults The grant results for the permissions.
     * @return true if permissions are granted successfully.
     */
    fun hasLocationPermissions(permissions: Array<String>, grantResults: IntArray): Boolean {
        // Returns false below M and when grantResults is empty.
        var isPermissionSuccessful = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val perms = HashMap<String, Int>()
            // Fine and coarse are seeded with PERMISSION_GRANTED, so either one that is missing
            // from the request counts as granted.
            perms[Manifest.permission.ACCESS_FINE_LOCATION] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.ACCESS_COARSE_LOCATION] = PackageManager.PERMISSION_GRANTED

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Background counts as granted only when this request granted it.
                perms[Manifest.permission.ACCESS_BACKGROUND_LOCATION] = PackageManager.PERMISSION_DENIED
            }

            // Fill HashMap w/ permission results
            if (grantResults.isNotEmpty()) {
                // Indexes grantResults by the indices of permissions, so a shorter grantResults
                // throws ArrayIndexOutOfBoundsException.
                for (i in permissions.indices) {
                    perms[permissions[i]] = grantResults[i]
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android Q has background location
                    if ((perms[Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED
                        && perms[Manifest.permission.ACCESS_COARSE_LOCATION] == PackageManager.PERMISSION_GRANTED)
                        || perms[Manifest.permission.ACCESS_BACKGROUND_LOCATION] == PackageManager.PERMISSION_GRANTED) {
                        isPermissionSuccessful = true
                    }
                } else {
                    // The seeded keys make these never null, so below Q only the fine location
                    // result decides.
                    if (perms[Manifest.permission.ACCESS_FINE_LOCATION] != null &&
                        perms[Manifest.permission.ACCESS_COARSE_LOCATION] != null) {
                        if (perms[Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED) {
                            isPermissionSuccessful = true
                        }
                    }
                }
            }
        }
        return isPermissionSuccessful
    }

    /**
     * Checks if storage permissions are granted.
     * 
     * @param permissions The permissions requested.
     * @param grantResults The grant results for the permissions.
     * @return true if permissions are granted successfully.
     */
    fun hasStoragePermissions(permissions: Array<String>, grantResults: IntArray): Boolean {
        var isPermissionSuccessful = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val perms = HashMap<String, Int>()
            // Both are seeded with PERMISSION_GRANTED, so a seeded permission left out of the
            // request counts as granted.
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED

            // Fill HashMap w/ permission results
            if (grantResults.isNotEmpty()) {
                for (i in permissions.indices) {
                    perms[permissions[i]] = grantResults[i]
                }

                // The seeded keys are never null, so success needs both WRITE and READ granted.
                if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] != null) {
                    if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED &&
                        perms[Manifest.permission.READ_EXTERNAL_STORAGE] != null) {
                        if (perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED) {
                            isPermissionSuccessful = true
                        }
                    }
                }
            }
        }
        return isPermissionSuccessful
    }
}
