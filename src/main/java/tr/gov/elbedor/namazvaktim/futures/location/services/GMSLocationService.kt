/*
 * Bound service that tracks the device location through two sources at once. The platform
 * LocationManager delivers fixes to onLocationChanged, and the Google fused provider returns
 * results through a GmsLocationCallback built around this service. startLocationUpdates needs an
 * activity. It checks and requests permissions, then lazily builds the request, the settings
 * builder, an optional settings-check task, the callback and the manager. stopLocationUpdates
 * unregisters both sources and nulls that built state so the next start rebuilds it. Stop runs on
 * unbind, stopService, a failed settings check and a provider being disabled. Fixes go to
 * locationListener.
 */
package tr.gov.elbedor.namazvaktim.futures.location.services

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import app.location.listener.LocationUpdateListener
import app.location.callback.GmsLocationCallback

class GMSLocationService : Service(), LocationListener, OnFailureListener,
    OnSuccessListener<LocationSettingsResponse>, OnCompleteListener<LocationSettingsResponse> {
    /**
     * Every permission check and client lookup reads this field. startLocationUpdates does nothing
     * while it is null, and onDestroy clears it.
     */
    private var activity: Activity? = null

    /**
     * The normal, non-fresh request asks for fused updates every 1000 ms. smallestDisplacement is
     * in meters, so that request also needs 1000 m of movement.
     */
    private val updateInterval: Long = 1000
    private val smallestDisplacement = 1000f // Güncelleme için

    /**
     * Together with settingsBuilder, locationTask, locationManager, fusedClient and
     * locationCallback, this stays null until startLocationUpdates builds it and returns to null
     * in stopLocationUpdates. Null is the signal to rebuild.
     */
    private var locationRequest: LocationRequest? = null
    private var locationListener: LocationUpdateListener? = null
    private val binder: IBinder = LocalBinder()

    private var settingsBuilder: LocationSettingsRequest.Builder? = null
    private var locationTask: Task<LocationSettingsResponse>? = null

    private var locationManager: LocationManager? = null
    private var fusedClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null

    inner class LocalBinder : Binder() {
        /**
         * Servisi oluşturan fonksiyon
         */
        fun createService(
            act: Activity,
            locationCompleteListener: LocationUpdateListener
        ): GMSLocationService {
            // Returns a new instance with only activity and listener set. Callers must start
            // updates on the returned object, because the activity guard in startLocationUpdates
            // reads that instance's field.
            val locService = GMSLocationService()

            locService.activity = act
            locService.locationListener = locationCompleteListener

            return locService
        }
    }

    /**
     * Bu servise bağlanıldığında tetiklenir.
     */
    override fun onBind(intent: Intent?): IBinder {
        n0.log.Logger.error("onBind")
        // Every bind gets the same LocalBinder held by this instance.
        return binder
    }

    /**
     * Bu servis kapatılırken tetiklenir.
     */
    override fun onDestroy() {
        n0.log.Logger.error("onDestroy")
        locationListener = null

        activity = null
        super.onDestroy()
    }

    /**
     * Called when the settings-check task fails. Stopping clears locationTask, so a later start
     * with the dialog flag issues a fresh check. onComplete sees the same failure and handles
     * resolution.
     */
    override fun onFailure(e: Exception) {
        n0.log.Logger.logThrowable(e)

        stopLocationUpdates()
    }

    /**
     * Konum güncellendiğinde tetiklenir.
     */
    override fun onLocationChanged(location: Location) {
        n0.log.Logger.verbose("%f %f", location.latitude, location.longitude)

        locationListener?.onLocationUpdated(location)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
        n0.log.Logger.verbose("onProviderEnabled: $provider")

        // Restarts without the settings dialog. Since onProviderDisabled kept locationManager, the
        // request, builder, callback and fused client are rebuilt while the manager is reused.
        startLocationUpdates(showLocationResolutionDialog = false, useFreshLocation = false)
    }

    override fun onProviderDisabled(provider: String) {
        n0.log.Logger.verbose("onProviderDisabled: $provider")

        // All else stops, but this listener stays registered, so onProviderEnabled still arrives.
        val manager = locationManager
        locationManager = null
        stopLocationUpdates()
        // Restoring the manager lets the onProviderEnabled restart reuse it instead of fetching it
        // again.
        locationManager = manager
    }

    /**
     * Servisi başlatırken tetiklenir.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        n0.log.Logger.verbose("onStartCommand")

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    override fun onSuccess(locationResponse: LocationSettingsResponse?) {
        n0.log.Logger.error("onSuccess")

        // A satisfied settings check restarts updates with the dialog flag off, so no second check
        // task is created from here.
        startLocationUpdates(showLocationResolutionDialog = false, useFreshLocation = false)
    }

    override fun onComplete(locationResponseTask: Task<LocationSettingsResponse>) {
        n0.log.Logger.error("onComplete")

        try {
            // getResult rethrows the task's failure as an ApiException, so the catch can branch on
            // its status code.
            locationResponseTask.getResult(ApiException::class.java)

            // All location settings are satisfied in location settings dialog
        } catch (e: ApiException) {
            when (e.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    n0.log.Logger.verbose("RESOLUTION_REQUIRED")

                    try {
                        // Resolution is started only when an activity is present, under request
                        // code 12. Any cast or launch error is only logged.
                        val resolvableApiException = e as ResolvableApiException
                        activity?.let {
                            resolvableApiException.startResolutionForResult(it, 12)
                        }
                    } catch (e: Exception) {
                        n0.log.Logger.logThrowable(e)
                    }
                }

                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                    n0.log.Logger.verbose("SETTINGS_CHANGE_UNAVAILABLE")
                }
            }
        }
    }

    /**
     * Başlatıcı fonksiyon
     */
    fun startLocationUpdates(
        showLocationResolutionDialog: Boolean,
        useFreshLocation: Boolean
    ) {
        n0.log.Logger.verbose("initLocationUpdate")

        // Without an activity there is nothing to check permissions against or request from, so no
        // source is registered.
        if (activity == null) return

        // Konum izni var mı diye kontrol ediyor.
        var hasPermission = true
        n0.log.Logger.verbose("checkLocationPermission")

        // Below M, permissions are granted at install time, so hasPermission stays true and the
        // checks are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fineLocationPermission = ActivityCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val coarseLocationPermission = ActivityCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )

            val permissionList = mutableListOf<String>()
            if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val backgroundLocationPermission = ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
                if (
                    fineLocationPermission < 0 &&
                    backgroundLocationPermission != PackageManager.PERMISSION_GRANTED
                ) {
                    permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
            }
            // On R and later background location may not share a request with foreground location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) permissionList.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            // Any missing permission sends one request and returns. Nothing is registered until
            // this method is called again after the grant.
            if (permissionList.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    activity!!,
                    permissionList.toTypedArray(),
                    11 // Sonucun iletileceği istek kodu
                )
                hasPermission = false
            }
        }

        if (!hasPermission) return

        // locationRequest değeri null ise onu oluşturur.
        if (locationRequest == null) {
            // This runs only when no request exists, so useFreshLocation matters only on the first
            // start after a stop. Fresh gives interval 0 ms, fastestInterval 0 / 6 = 0 and 0 m
            // displacement. Normal gives 1000 ms, 60000 ms and 1000 m.
            locationRequest = if (useFreshLocation) LocationRequest().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY // En yüksek konum doğrulunu kullanır
                interval = 0
                fastestInterval = interval / 6

                smallestDisplacement = 0f // Yeni konum mevcut konumdan belli bir düzeyde değişmiş ise
            } else LocationRequest().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY // En yüksek konum doğrulunu kullanır
                interval = updateInterval
                fastestInterval = 60000

                smallestDisplacement = this@GMSLocationService.smallestDisplacement // Yeni konum mevcut konumdan belli bir düzeyde değişmiş ise
            }
        }

        // settingsBuilder değeri null ise onu oluşturur.
        if (settingsBuilder == null && locationRequest != null) {
            n0.log.Logger.verbose("initLocationRequestBuilder")

            settingsBuilder = LocationSettingsRequest.Builder().apply {
                addLocationRequest(locationRequest!!)
                setAlwaysShow(true)
            }
        }

        // locationTask değeri null ise onu oluşturur.
        if (showLocationResolutionDialog && locationTask == null) {
            settingsBuilder?.let {
                n0.log.Logger.verbose("initLocationResponseTask")

                val settingsClient = LocationServices.getSettingsClient(activity!!.applicationContext)
                locationTask = settingsClient.checkLocationSettings(it.build())
            }

            locationTask?.apply {
                addOnSuccessListener(this@GMSLocationService)
                addOnFailureListener(this@GMSLocationService)
                addOnCompleteListener(this@GMSLocationService)
            }
        }

        // locationCallback değeri null ise onu oluşturur.
        if (locationCallback == null) {
            n0.log.Logger.verbose("initLocationCallback")

            locationCallback = object : GmsLocationCallback(this) {
                // Fused results are forwarded by GmsLocationCallback, as LocationManager's fixes reach
                // locationListener through onLocationChanged.
                override fun onLocationResult(locationResult: LocationResult?) {
                    super.onLocationResult(locationResult)
                }
            }
        }

        //register location listener
        if (locationManager == null) {
            n0.log.Logger.verbose("initLocationManagers")

            // The manager comes from the activity's system services, so this path also depends on
            // activity being set.
            locationManager = activity!!.getSystemService(LOCATION_SERVICE) as LocationManager
        }
        // Kullanıcı için en uygun konum sağlayıcımı seçer
        val criteria = Criteria().apply {
            accuracy = Criteria.ACCURACY_FINE
        }
        // With enabledOnly set to true, only enabled providers are considered. A null result skips
        // the LocationManager registration, but the fused registration below still proceeds.
        val bestProvider: String? =
            locationManager?.getBestProvider(criteria, true)

        if (bestProvider != null) {
            n0.log.Logger.verbose(bestProvider)

            // This is requested on every call with 0 ms and 0 m, so LocationManager fixes are not
            // throttled by time or distance.
            locationManager?.requestLocationUpdates(bestProvider, 0L, 0f, this)
        }

        //setup location callback listener
        if (fusedClient == null && locationRequest != null && locationCallback != null) {
            n0.log.Logger.verbose("initFusedLocationProviderClient")

            fusedClient = LocationServices.getFusedLocationProviderClient(activity!!.applicationContext)

            fusedClient?.requestLocationUpdates(
                locationRequest!!,
                locationCallback!!,
                Looper.myLooper()
            )
        }
    }

    /** The names MainActivity and the map screen call updates by. */
    fun requestLocationUpdates(showLocationResolutionDialog: Boolean, useFreshLocation: Boolean) =
        startLocationUpdates(showLocationResolutionDialog, useFreshLocation)

    fun removeLocationUpdates() = stopLocationUpdates()

    fun stopLocationUpdates() {
        n0.log.Logger.verbose("stopLocationUpdate")

        // The fused client is removed and nulled only while a callback exists. Every other built
        // field is nulled afterwards regardless.
        if (locationCallback != null) {
            fusedClient?.removeLocationUpdates(locationCallback!!)

            fusedClient = null
        }

        // removeUpdates is skipped when locationManager is null, which is what keeps the listener
        // registered during onProviderDisabled.
        locationManager?.removeUpdates(this)

        locationManager = null
        locationRequest = null
        locationCallback = null
        settingsBuilder = null
        locationTask = null
    }

    /**
     * Servisten bağlantı koparıldığında tetiklenir.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        n0.log.Logger.error("onUnbind")

        // Unbinding stops both sources and clears their state. A later bind has to start updates
        // again.
        stopLocationUpdates()

        return super.onUnbind(intent)
    }

    /**
     * Servis durdurulurken tetiklenir.
     */
    override fun stopService(name: Intent?): Boolean {
        n0.log.Logger.error("stopService")

        stopLocationUpdates()

        return super.stopService(name)
    }
}
