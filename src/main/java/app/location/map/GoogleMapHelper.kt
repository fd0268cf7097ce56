/*
 * Stateless helpers for a Google Maps view. They move the camera to a device location, turn on the
 * my-location layer, turn coordinates into a short place name with the platform Geocoder, and set
 * the map's start view and gestures. Both location methods run the same permission routine. If
 * every needed permission is already granted, they act at once. Otherwise they send a runtime
 * request with code 11 and return without touching the map, so the caller must call again after
 * the grant. A null map argument skips the map step.
 */
package app.location.map

import android.Manifest
import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import java.util.Locale
import tr.gov.elbedor.namazvaktim.models.Address

object GoogleMapHelper {
    /**
     * Animates to the location at zoom level 15, but only when the permissions are already held; a
     * null map or a null location does nothing.
     */
    fun moveCameraToLocation(context: Activity, map: GoogleMap?, loc: Location?) {
        var hasPermission = true
        // Below API 23 permissions are granted at install, so no check runs and hasPermission
        // stays true.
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
                // checkSelfPermission returns PERMISSION_DENIED, which is negative, so this branch
                // means fine location is not granted, and background location is then collected as
                // well.
                if (fineLocationPerm < 0) {
                    val backgroundPerm = ContextCompat.checkSelfPermission(context, ACCESS_BACKGROUND_LOCATION)
                    if (backgroundPerm != PackageManager.PERMISSION_GRANTED) {
                        permDef.add(ACCESS_BACKGROUND_LOCATION)
                    }
                }
            }
            // On R and later background location may not share a request with foreground location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) permDef.remove(ACCESS_BACKGROUND_LOCATION)
            // Example: on API 29 with nothing granted, the request holds fine, coarse and
            // background; on API 30 the same state requests only fine and coarse.
            if (permDef.isNotEmpty()) {
                hasPermission = false
                // The request is asynchronous: the answer arrives later in the activity's
                // permission-result callback under code 11, and this call ends without moving the
                // camera.
                ActivityCompat.requestPermissions(
                        context,
                        permDef.toTypedArray(),
                        11
                )
            }
        }

        if (hasPermission) {
            val update: CameraUpdate?
            val latLng = if (loc != null) {
                LatLng(loc.latitude, loc.longitude)
            } else {
                null
            }

            update = if (latLng != null) {
                CameraUpdateFactory.newLatLngZoom(latLng, 15f)
            } else {
                null
            }
            if (update != null && map != null) {
                map.animateCamera(update)
            }
        }
    }

    /**
     * Turns on the my-location layer once fine and coarse location are held; the lint warning is
     * suppressed because this method checks permissions before the call.
     */
    @SuppressLint("MissingPermission")
    fun showMyLocation(context: Activity, map: GoogleMap?) {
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
            // If anything is missing, the request goes out and the layer stays as it was until a
            // later call finds the grant.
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

    /**
     * Reverse-geocodes one point into an Address made from a chosen place name, the raw adminArea
     * and the countryName. Returns null when no result comes back or the lookup fails with an I/O
     * error. The Geocoder call blocks, so it belongs off the main thread.
     */
    fun getAddress(
        context: Activity,
        lat: Double,
        lng: Double
    ): Address? {
        var address: Address?
        try {
            val geocoder = Geocoder(context, Locale.getDefault())
            val addresses = geocoder.getFromLocation(lat, lng, 1)
            // A null or empty list yields null. If all five candidate fields are rejected, the
            // name is null while adminArea and countryName are still passed in unfiltered.
            address = if (addresses != null && addresses.size > 0) {
                // The most specific usable place name, skipping "null" and "unnamed" values
                Address(
                    when {
                        // Fields are tried from most to least specific. The "unnamed" test ignores
                        // case but needs an exact match, so "Unnamed Road" is accepted. Example:
                        // thoroughfare "UNNAMED", subLocality null, locality "Centre" gives
                        // "Centre".
                        addresses[0].thoroughfare != null &&
                                addresses[0].thoroughfare != "null" &&
                                !addresses[0].thoroughfare.equals("unnamed", true) -> {
                            addresses[0].thoroughfare
                        }
                        addresses[0].subLocality != null &&
                                addresses[0].subLocality != "null" &&
                                !addresses[0].subLocality.equals("unnamed", true) -> {
                            addresses[0].subLocality
                        }
                        addresses[0].locality != null &&
                                addresses[0].locality != "null" &&
                                !addresses[0].locality.equals("unnamed", true) -> {
                            addresses[0].locality
                        }
                        addresses[0].subAdminArea != null &&
                                addresses[0].subAdminArea != "null" &&
                                !addresses[0].subAdminArea.equals("unnamed", true) -> {
                            addresses[0].subAdminArea
                        }
                        addresses[0].adminArea != null &&
                                addresses[0].adminArea != "null" &&
                                !addresses[0].adminArea.equals("unnamed", true) -> {
                            addresses[0].adminArea
                        }
                        else -> null
                    },
                    addresses[0].adminArea,
                    addresses[0].countryName
                )
            } else {
                null
            }
        } catch (e: IOException) {
            // Only IOException is caught; any other exception from the geocoder reaches the
            // caller.
            address = null
            // The error is logged and the result stays null.
            n0.log.Logger.logThrowable(e)
        }
        return address
    }

    /**
     * Jumps the camera, without animation, to one fixed coordinate at zoom level 2; unlike
     * moveCameraToLocation it needs no permission, and a null map does nothing.
     */
    fun setupMapAppearance(map: GoogleMap?) {
        if (map != null) {
            val turkeyCameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(39.642617906345265, 35.365234375), 2f)
            map.moveCamera(turkeyCameraUpdate)
        }
    }

    /**
     * Switches off zoom, scroll, tilt and rotate gestures plus the zoom, compass and my-location
     * buttons, leaving camera movement to code such as moveCameraToLocation; a null map or
     * settings object skips each line.
     */
    fun setupMapSettings(map: GoogleMap?) {
        map?.uiSettings?.isZoomControlsEnabled = false
        map?.uiSettings?.isZoomGesturesEnabled = false
        map?.uiSettings?.isScrollGesturesEnabled = false
        map?.uiSettings?.isCompassEnabled = false
        map?.uiSettings?.isMyLocationButtonEnabled = false
        map?.uiSettings?.isTiltGesturesEnabled = false
        map?.uiSettings?.isRotateGesturesEnabled = false
    }
}
