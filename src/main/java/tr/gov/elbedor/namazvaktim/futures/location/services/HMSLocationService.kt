/*
 * Runs location tracking for an activity from an Android service and passes each fix to a
 * LocationUpdateListener. initLocationUpdates checks runtime permissions and lazily builds an HMS
 * LocationRequest, a settings request and a callback. It can also start an asynchronous settings
 * check, and it then registers both the platform LocationManager, on its best fine-accuracy
 * provider, and the HMS fused client. A successful settings check and a re-enabled provider both
 * call initLocationUpdates again. Unbinding, stopService and stopLocationUpdates clear the same
 * nullable fields, so a later call rebuilds them. Nothing is registered until the activity field
 * is set through LocalBinder.createService.
 */
package tr.gov.elbedor.namazvaktim.futures.location.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Service
import android.content.Context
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
import androidx.core.content.ContextCompat
import app.location.callback.HmsLocationCallback
import app.location.listener.LocationUpdateListener
import com.huawei.hms.common.ApiException
import com.huawei.hms.common.ResolvableApiException
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationServices
import com.huawei.hms.location.LocationSettingsRequest
import com.huawei.hms.location.LocationSettingsResponse
import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hmf.tasks.Task
import tr.gov.elbedor.namazvaktim.NVApp

class HMSLocationService
:   Service,
    LocationListener,
    OnSuccessListener<LocationSettingsResponse>,
    OnFailureListener,
    OnCompleteListener<LocationSettingsResponse> {

    // Created in the constructor and returned by every onBind call.
    private lateinit var binder : LocalBinder
    // Used for permission checks, the system service lookup and the resolution dialog.
    // initLocationUpdates does nothing while it is null, and onDestroy clears it.
    private var activity: Activity? = null
    private var locationListener: LocationUpdateListener? = null
    private var locationManager: LocationManager? = null
    private var fusedClient: FusedLocationProviderClient? = null
    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null
    private var settingsBuilder: LocationSettingsRequest.Builder? = null
    private var settingsTask: Task<LocationSettingsResponse>? = null

    // Fused update interval in milliseconds for non-passive requests; passive requests use 0.
    private val updateInterval : Long = 1_000L
    // Minimum movement in meters before a non-passive fused update; passive requests use 0.
    private val minDisplacement : Float = 1_000f

    constructor() : super() {
        binder = LocalBinder()
    }

    // Removes this object's registrations first, then delegates to Context.stopService, which
    // stops the service that the intent names.
    override fun stopService(name: Intent?): Boolean {
        n0.log.Logger.error("stopService")
        stopLocationUpdates()
        return super.stopService(name)
    }

    /**
     * Lokasyon bilgisi aldığımız servisin event almak istediğimizde bind ile bağlıyoruz
     */
    inner class LocalBinder : Binder() {

        /**
         * Builds a new HMSLocationService holding the given activity and listener instead of
         * returning the bound instance. The caller then starts and stops updates on that returned
         * object.
         */
        fun createService(activity: Activity,
                          locationCompleteListener: LocationUpdateListener)
                :   HMSLocationService {

            val service = HMSLocationService()
            service.activity = activity
            service.locationListener = locationCompleteListener
            return service
        }
    }

    /**
     * this method is executed by the bindService(...) to get a reference to the binder
     * @see android.content.Context.bindService
     */
    override fun onBind(intent: Intent?): IBinder {
        n0.log.Logger.error("onBind")
        return binder
    }

    /**
     * bindService bağlantısı koparıldığında stopLocationUpdates servisi çağırılıyoruz.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        n0.log.Logger.error("onUnbind")
        // Unbinding ends tracking. Returning the default from super means onRebind is not
        // requested.
        stopLocationUpdates()
        return super.onUnbind(intent)
    }

    /**
     * service sonlandırıldığında listener ları bırakıyoruz
     */
    override fun onDestroy() {
        n0.log.Logger.error("onDestroy")
        // Drops the activity and listener references so the destroyed service no longer holds
        // them.
        locationListener = null
        activity = null
        super.onDestroy()
    }

    override fun onComplete(task: Task<LocationSettingsResponse>) {
        n0.log.Logger.error("onComplete")
    }

    override fun onSuccess(data: LocationSettingsResponse) {
        n0.log.Logger.error("onSuccess")
        // The settings check passed, so initialization runs again without another check.
        // passiveMode only matters if the request was cleared, so an existing request keeps its
        // mode.
        initLocationUpdates(checkSettings = false, passiveMode = false)
    }

    override fun onFailure(e: Exception) {

        n0.log.Logger.logThrowable(e)

        // HMS reports settings failures as ApiException, and its statusCode picks the branch
        // below. Other codes are only logged above.
        val apiException = e as ApiException

        when (apiException.statusCode) {

            // RESOLUTION_REQUIRED
            6 -> {

                n0.log.Logger.verbose("RESOLUTION_REQUIRED")

                try {

                    val resolvableApiException = e as ResolvableApiException

                    if (activity != null) {

                        // Shows the system dialog for turning location on. The user's answer
                        // returns to the activity's result handling with request code 12, and any
                        // failure in the cast or the launch is logged by the catch.
                        resolvableApiException.startResolutionForResult(activity!!, 12)
                    }
                }

                catch (e: Exception) {

                    n0.log.Logger.logThrowable(e)
                }
            }

            // SETTINGS_CHANGE_UNAVAILABLE
            8502 ->
                n0.log.Logger.verbose("SETTINGS_CHANGE_UNAVAILABLE")
        }
    }

    /**
     * Lokasyon değişimlerini bildiriyoruz.
     */
    @SuppressLint("MissingPermission")
    override fun onLocationChanged(location: Location) {
        n0.log.Logger.verbose("%f %f", location.latitude, location.longitude)
        // Each platform fix is forwarded unchanged; with no listener set it is only logged.
        locationListener?.onLocationUpdated(location)
    }

    /**
     * lokasyon güncellemelerini kapatıyoruz
     */
    override fun onProviderDisabled(provider: String) {
        n0.log.Logger.verbose("onProviderDisabled: $provider")
        // Stops the fused updates, but this listener stays registered so onProviderEnabled arrives.
        val manager = locationManager
        // Nulling the field first makes stopLocationUpdates skip removeUpdates, and restoring it
        // lets initLocationManagers reuse the manager. The fused client, request, callback and
        // settings objects are still cleared, so onProviderEnabled rebuilds them.
        locationManager = null
        stopLocationUpdates()
        locationManager = manager
    }

    /**
     * lokasyon güncellemelerini yeniden başlatıyoruz
     */
    override fun onProviderEnabled(provider: String) {
        n0.log.Logger.verbose("onProviderEnabled: $provider")
        // Rebuilds what onProviderDisabled cleared, in non-passive mode and without a settings
        // check.
        initLocationUpdates(checkSettings = false, passiveMode = false)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        n0.log.Logger.verbose("onStartCommand")
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    /**
     * Konum izinlerini kontrol ediyoruz, eksik olanları istiyoruz
     */
    private fun checkLocationPermission(activity: Activity): Boolean {

        n0.log.Logger.verbose("checkLocationPermission")

        val sdk = Build.VERSION.SDK_INT

        if (sdk >= Build.VERSION_CODES.M) {

            val fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            val coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)

            val missing = ArrayList<String>()

            if (fine != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }

            if (coarse != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }

            // fine < 0 means fine location is denied, since PERMISSION_DENIED is -1. Example on Q
            // with all three permissions denied: missing becomes FINE, COARSE, BACKGROUND. On R
            // the next line drops BACKGROUND, which leaves FINE, COARSE.
            if (sdk >= Build.VERSION_CODES.Q && fine < 0 &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
            // On R and later background location may not share a request with foreground location.
            if (sdk >= Build.VERSION_CODES.R) missing.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

            if (missing.isNotEmpty()) {

                // Request code 11 identifies this request in the activity's permission callback.
                // Returning false stops initLocationUpdates, so updates begin only when it is
                // called again after the grant.
                ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 11)
                return false
            }
        }

        // Below Android M permissions are granted at install time, so no check runs.
        return true
    }

    /**
     * LocationRequest oluşturuyoruz
     */
    private fun initLocationRequest(passiveMode : Boolean) {

        if (passiveMode) {

            // Passive mode sets zero interval and zero displacement, so fixes are delivered as
            // often as they arrive.
            locationRequest = LocationRequest().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                interval = 0L
                fastestInterval = 0L
                smallestDisplacement = 0f // meters
            }
        }

        else {

            // Normal mode asks for a 1000 ms interval, a fastestInterval of 60000 ms and at least
            // 1000 m of movement between updates.
            locationRequest = LocationRequest().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                interval = updateInterval
                fastestInterval = 60000L
                smallestDisplacement = minDisplacement // meters
            }
        }
    }

    /**
     * LocationSettingsRequest.Builder oluşturuyoruz
     */
    private fun initLocationRequestBuilder() {

        // Only builds from an existing request, so initLocationRequest must run first.
        if(locationRequest != null) {

            n0.log.Logger.verbose("initLocationRequestBuilder")

            settingsBuilder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
            // Asks the settings check to show its resolution dialog whenever location is off.
            settingsBuilder?.setAlwaysShow(true)
        }
    }

    /**
     * LocationSettingsResponse oluşturuyoruz
     */
    private fun initLocationResponseTask() {

        if(settingsBuilder != null) {

            n0.log.Logger.verbose("initLocationResponseTask")

            // get location settings response from builder
            settingsTask =
                    LocationServices.getSettingsClient(NVApp.getInstance()).checkLocationSettings(settingsBuilder!!.build())
        }

        // Listeners attach to whatever settingsTask holds. With no builder and no task, the ?.
        // chain does nothing. The three callbacks on this service run when the asynchronous check
        // completes.
        settingsTask
            ?.addOnSuccessListener(this)
            ?.addOnFailureListener(this)
            ?.addOnCompleteListener(this)
    }

    /**
     * LocationCallback oluşturuyoruz
     */
    private fun initLocationCallback() {

        n0.log.Logger.verbose("initLocationCallback")

        // The callback object passed to the fused client is built around this service.
        locationCallback = HmsLocationCallback(this)
    }

    /**
     * LocationManager ları oluşturup çakıştırma
     */
    @SuppressLint("MissingPermission")
    private fun initLocationManagers() {

        if(locationManager == null) {

            n0.log.Logger.verbose("initLocationManagers")

            // activity!! holds because this is reached only from initLocationUpdates after its
            // null check. An existing manager is reused.
            locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }

        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE

        // With enabledOnly set to true, this returns null when no enabled provider matches, and
        // then no platform updates are registered.
        val provider = locationManager!!.getBestProvider(criteria, true)

        if(provider != null) {

            // With 0 ms and 0 m, every fix the provider produces reaches onLocationChanged,
            // regardless of the fused request's limits.
            locationManager!!.requestLocationUpdates(provider, 0, 0f, this)
        }

        // Fused updates are requested only when the client is created, so a repeat call such as
        // the one from onSuccess does not register the callback twice. stopLocationUpdates nulls
        // the client, which allows a new request later.
        if(fusedClient == null) {

            fusedClient = LocationServices.getFusedLocationProviderClient(activity!!.applicationContext)

            if(locationRequest != null && locationCallback != null) {

                n0.log.Logger.verbose("initFusedLocationProviderClient")

                fusedClient!!.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
            }
        }
    }

    /**
     * check permissions
     * initialize resources
     */
    fun initLocationUpdates(checkSettings : Boolean, passiveMode : Boolean) {

        n0.log.Logger.verbose("initLocationUpdate")

        // Without an activity nothing can be checked or registered, so the call is silently
        // ignored.
        if (activity != null) {

            if (checkLocationPermission(activity!!)) {

                // Each piece is built only if missing, so passiveMode takes effect only on the
                // first call after construction or after stopLocationUpdates.
                if (locationRequest == null) {

                    initLocationRequest(passiveMode)
                }

                if (settingsBuilder == null) {

                    initLocationRequestBuilder()
                }

                // The settings check runs asynchronously. Initialization continues right away and
                // registers updates without waiting, and onSuccess later runs this method again.
                if (checkSettings && settingsTask == null) {

                    initLocationResponseTask()
                }

                if(locationCallback == null) {

                    initLocationCallback()
                }

                initLocationManagers()
            }
        }
    }

    /** The names MainActivity calls updates by. */
    fun requestLocationUpdates(checkSettings: Boolean, passiveMode: Boolean) = initLocationUpdates(checkSettings, passiveMode)

    fun removeLocationUpdates() = stopLocationUpdates()

    /**
     * Servis kapandığında servisle alakalı listeleri bırakıyoruz
     */
    fun stopLocationUpdates() {

        n0.log.Logger.verbose("stopLocationUpdate")

        // Fused updates can only be removed with the callback they were registered with. The
        // client is dropped only when a callback exists.
        if (locationCallback != null) {

            fusedClient?.removeLocationUpdates(locationCallback)
            fusedClient = null
        }

        locationManager?.removeUpdates(this)
        // Every field is reset so the next initLocationUpdates rebuilds the whole chain, including
        // the passive-mode choice and a new settings check.
        locationManager = null

        locationRequest = null
        locationCallback = null

        settingsBuilder = null
        settingsTask = null
    }
}
