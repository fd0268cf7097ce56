/*
 * Gives a Huawei map view the same two location actions as the Google Maps helper: animating the
 * camera to a device location at zoom 15 and turning on the my-location layer. Each method first
 * gathers every missing location permission. If any is missing, it sends a runtime request with
 * code 11 and returns without touching the map, so the caller has to call again once the user
 * grants it. A null map or location makes the map step a no-op.
 */
package app.location.map

import android.Manifest
import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.huawei.hms.maps.CameraUpdate
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.LatLng

object HuaweiMapHelper {
    /**
     * Acts only when all permissions are already held; a null location yields no camera update, so
     * nothing is animated.
     */
    fun moveToLocation(context: Activity, map: HuaweiMap?, loc: Location?) {
        var hasPermission = true
        // Below API 23 runtime checks are skipped and hasPermission stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fineLocationPerm = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val coarseLocationPerm = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            val permDef = ArrayList<String>()
            if (fineLocationPerm != PackageManager.PERMISSION_GRANTED) {
                permDef.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (coarseLocationPerm != PackageManager.PERMISSION_GRANTED) {
                permDef.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A negative result is PERMISSION_DENIED, so background access is added only when
                // fine location is missing; the removal below keeps it in the request only on API
                // 29.
                if (fineLocationPerm < 0) {
                    val backgroundPerm = ContextCompat.checkSelfPermission(context, ACCESS_BACKGROUND_LOCATION)
                    if (backgroundPerm != PackageManager.PERMISSION_GRANTED) {
                        permDef.add(ACCESS_BACKGROUND_LOCATION)
                    }
                }
            }
            // On R and later background location may not share a request with foreground location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) permDef.remove(ACCESS_BACKGROUND_LOCATION)
            if (permDef.isNotEmpty()) {
                hasPermission = false
                // The request is asynchronous; its result goes to the activity's permission
                // callback under code 11, not back to this method.
                ActivityCompat.requestPermissions(
                        context,
                        permDef.toTypedArray(),
                        11
                )
            }
        }

        if (hasPermission) {
            val update: com.huawei.hms.maps.CameraUpdate?
            val latLng = if (loc != null) {
                LatLng(loc.latitude, loc.longitude)
            } else {
                null
            }
            update = if (latLng != null) {
                // Zoom level 15 matches the value used by the Google helper's
                // moveCameraToLocation.
                com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 15f)
            } else {
                null
            }
            if (update != null && map != null) {
                map.animateCamera(update)
            }
        }
    }

    /**
     * Sets isMyLocationEnabled only when the permission routine, identical to moveToLocation's,
     * finds nothing missing; otherwise the layer stays as it was until a later call.
     */
    fun enableMyLocation(context: Activity, map: HuaweiMap?) {
        var hasPermission = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fineLocationPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            val coarseLocationPerm = ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION)
            val permDef = ArrayList<String>()
            if (fineLocationPerm != PackageManager.PERMISSION_GRANTED) {
                permDef.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (coarseLocationPerm != PackageManager.PERMISSION_GRANTED) {
                permDef.add(ACCESS_COARSE_LOCATION)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (fineLocationPerm < 0) {
                    val backgroundPerm = ContextCompat.checkSelfPermission(context, ACCESS_BACKGROUND_LOCATION)
                    if (backgroundPerm != PackageManager.PERMISSION_GRANTED) {
                        permDef.add(ACCESS_BACKGROUND_LOCATION)
                    }
                }
            }
            // On R and later background location may not share a request with foreground location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) permDef.remove(ACCESS_BACKGROUND_LOCATION)
            if (permDef.isNotEmpty()) {
                hasPermission = false
                ActivityCompat.requestPermissions(
                        context,
                        permDef.toTypedArray(),
                        11
                )
            }
        }

        if (hasPermission && map != null) {
            map.isMyLocationEnabled = true
        }
    }
}
