/*
 * A screen where the user picks a place on a Huawei map and gets prayer-time data for it. onCreate
 * binds a location service and asks for the map. When the service connects it starts location
 * updates, and the first fix moves the camera. Each camera move cancels pending requests and shows
 * a loading shimmer; each camera stop clears city, country and district and sends a
 * reverse-geocode request for the camera target. The OK button then either returns those names and
 * coordinates to the caller, or looks up a saved location by district and city. Every Rx
 * subscription goes into the shared disposables container.
 */
package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.room.RoomSQLiteQuery

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.MapView
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.model.LatLng

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.maybe.MaybeDoFinally
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import io.reactivex.schedulers.Schedulers

import app.alarm.settings.dao.FirstLocationWithTimesCallable
import app.alarm.settings.dao.LocationDaoImpl
import app.image.request.PermissionUtils
import app.location.callbacks.ClearLocationHandler
import app.location.callbacks.DisableOkConsumer
import app.location.callbacks.EnableOkAction
import app.location.callbacks.HmsMapHideLoadingAction
import app.location.callbacks.HmsMapLoadingShowConsumer
import app.location.callbacks.LocationErrorHandler
import app.location.callbacks.LocationGeocodeHandler
import app.location.callbacks.LocationNotDetectedAction
import app.location.callbacks.LocationSaveHandler
import app.location.callbacks.LogErrorConsumer
import app.location.callbacks.MapLocationResultHandler
import app.location.listener.LocationUpdateListener
import app.location.map.HuaweiMapHelper
import app.network.api.HuaweiGeocodeService

import unnamed.HmsLocationFromMapClickListener

import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.location.services.HMSLocationService
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation

/**
 * The activity itself is the service's update listener, the map-ready callback and both camera
 * listeners, so all of these callbacks arrive here and share the fields below.
 */
class HMSLocationFromMapActivity :
    BaseActivity(),
    LocationUpdateListener,
    OnMapReadyCallback,
    HuaweiMap.OnCameraMoveListener,
    HuaweiMap.OnCameraIdleListener {

    /**
     * Last fix reported by the service. It stays null until the first update, and the GPS button
     * passes it as it is to moveToLocation.
     */
    var currentLocation: Location? = null
    /**
     * City, country and district are reset to null at the start of every camera idle. The non-edit
     * OK path reads city and district with !!, so they must be filled before OK is pressed.
     */
    var city: String? = null
    var country: String? = null
    var district: String? = null

    /**
     * Stays true until the first location update arrives. While it is true, setLoadingState(false)
     * keeps the OK and GPS buttons hidden.
     */
    var isFirstLocationUpdate = true
    /**
     * Assigned in onCreate before bindService, and reused for nothing else in this class.
     */
    lateinit var locationServiceIntent: Intent
    /**
     * Loaded on first use in setLoadingState and reused after that.
     */
    lateinit var scaleUpAnimation: Animation

    /**
     * Guards every call on hmsLocationService, because that lateinit field is set only inside
     * onServiceConnected.
     */
    var isServiceBound = false

    var gpsDialog: AlertDialog? = null
    @JvmField var permissionDialog: AlertDialog? = null
    var yesNoDialog: AlertDialog? = null
    var secondaryDialog: AlertDialog? = null

    /**
     * Null until onMapReady and again after onDestroy, so most users go through ?.let.
     */
    var huaweiMap: HuaweiMap? = null
    lateinit var hmsLocationService: HMSLocationService

    /**
     * Casts the binder to the service's LocalBinder, gets a service tied to this activity as
     * context and listener, and starts updates with (true, true). The bound flag is set only after
     * that call returns.
     */
    val locationServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val locationBinder = binder as HMSLocationService.LocalBinder
            hmsLocationService = locationBinder.createService(this@HMSLocationFromMapActivity, this@HMSLocationFromMapActivity)
            hmsLocationService.initLocationUpdates(true, true)
            isServiceBound = true
        }

        // Only the flag is cleared. hmsLocationService still holds the old reference, so callers
        // must check isServiceBound rather than the lateinit state.
        override fun onServiceDisconnected(name: ComponentName?) {
            isServiceBound = false
        }
    }

    /**
     * The MapView must receive onCreate before getMapAsync. The OK and GPS buttons start hidden
     * and appear only through setLoadingState(false) after a first fix.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_hms_location_from_map)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        locationServiceIntent = Intent(applicationContext, HMSLocationService::class.java)
        locationServiceIntent.action = getString(R.string.location_service)
        // Bound on the application context, so onDestroy must unbind through the same context.
        applicationContext.bindService(locationServiceIntent, locationServiceConnection, Context.BIND_AUTO_CREATE)

        findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).hide()
        findViewById<FloatingActionButton>(R.id.currentLocationBtnGps).hide()

        val mapView = findViewById<MapView>(R.id.currentLocationMap)
        mapView.onCreate(bundle)
        mapView.getMapAsync(this)
    }

    /**
     * Stops updates only when bound. Nothing in onResume starts them again.
     */
    override fun onPause() {
        if (isServiceBound) {
            hmsLocationService.stopLocationUpdates()
        }
        findViewById<MapView>(R.id.currentLocationMap).onPause()
        super.onPause()
    }

    /**
     * Forwards resume to the MapView, then checks connectivity. When offline it shows the
     * unknown-host text, hides both buttons and stops the shimmer, and it re-shows nothing when
     * the device is online.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.currentLocationMap).onResume()
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val isConnected: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork: Network? = connectivityManager.activeNetwork
            // Only cellular or Wi-Fi transports count as connected. Null capabilities make the run
            // block null, and == true turns that into false.
            activeNetwork != null && connectivityManager.getNetworkCapabilities(activeNetwork)?.run {
                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } == true
        } else {
            // Older APIs fall back to NetworkInfo, where "connecting" also counts as connected.
            @Suppress("DEPRECATION")
            connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
        }

        if (!isConnected) {
            findViewById<TextView>(R.id.currentLocationTvMyLocation).text = resources.getString(R.string.unknown_host_error)
            findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).hide()
            findViewById<FloatingActionButton>(R.id.currentLocationBtnGps).hide()
            findViewById<ShimmerFrameLayout>(R.id.currentLocationBottomLayout).apply {
                stopShimmer()
                hideShimmer()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        findViewById<MapView>(R.id.currentLocationMap).onStart()
    }

    override fun onStop() {
        findViewById<MapView>(R.id.currentLocationMap).onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // The binding is released whether the service connected, dropped or never came.
        applicationContext.unbindService(locationServiceConnection)
        // Both checks are needed. If the activity is destroyed before onServiceConnected runs, the
        // field was never set and there is no service to release.
        if (this::hmsLocationService.isInitialized && isServiceBound) {
            hmsLocationService.onDestroy()
        }

        // Ends every pending geocode and lookup subscription so their handlers do not run against
        // a destroyed activity.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }

        gpsDialog?.cancel()
        permissionDialog?.cancel()

        // Map cleanup
        huaweiMap?.let {
            // Clears the map and turns off the my-location layer before the reference is dropped.
            // The MapView is destroyed only after that.
            it.clear()
            it.isMyLocationEnabled = false
        }
        huaweiMap = null
        findViewById<MapView>(R.id.currentLocationMap).onDestroy()

        super.onDestroy()
    }

    override fun onLowMemory() {
        // Only asks the runtime for a collection; it does not free anything itself.
        System.gc()
        super.onLowMemory()
    }

    /**
     * Runs on every fix: it re-enables the my-location layer, stores the fix and shows the center
     * icon. Only the first fix moves the camera, so later fixes do not pull the view away from the
     * chosen spot. If the map is not ready at that first fix, the flag is still cleared and the
     * camera never auto-centers.
     */
    override fun onLocationUpdated(location: Location) {
        HuaweiMapHelper.enableMyLocation(this@HMSLocationFromMapActivity, huaweiMap)
        currentLocation = location

        findViewById<ImageView>(R.id.currentLocationImgIc).visibility = View.VISIBLE

        if (isFirstLocationUpdate) {
            huaweiMap?.let { map ->
                HuaweiMapHelper.moveToLocation(this@HMSLocationFromMapActivity, map, currentLocation)
            }
            isFirstLocationUpdate = false
        }
    }

    /**
     * Loading hides both buttons and starts the shimmer. Loaded shows the buttons and stops the
     * shimmer only after a first fix, but it always replays the scale-up animation on the location
     * panel.
     */
    fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).hide()
            findViewById<FloatingActionButton>(R.id.currentLocationBtnGps).hide()
            findViewById<ShimmerFrameLayout>(R.id.currentLocationBottomLayout).apply {
                showShimmer(true)
                startShimmer()
            }
        } else {
            if (!isFirstLocationUpdate) {
                findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).show()
                findViewById<FloatingActionButton>(R.id.currentLocationBtnGps).show()
                findViewById<ShimmerFrameLayout>(R.id.currentLocationBottomLayout).apply {
                    stopShimmer()
                    hideShimmer()
                }
            }

            if (!::scaleUpAnimation.isInitialized) {
                scaleUpAnimation = AnimationUtils.loadAnimation(this@HMSLocationFromMapActivity, R.anim.scale_up)
            }
            // reset plus clearAnimation restart the shared animation from its beginning, even if
            // an earlier run is still going.
            scaleUpAnimation.reset()

            findViewById<View>(R.id.currentLocationLlytLocation).let {
                it.clearAnimation()
                it.startAnimation(scaleUpAnimation)
            }
        }
    }

    /**
     * Cancels a dialog that is still showing, so only one GPS dialog is up at a time. The dialog
     * is not cancelable, so the user must choose retry GPS or pick from the list.
     */
    fun showGpsDialog() {
        gpsDialog?.takeIf { it.isShowing }?.cancel()

        // The parent is passed only to resolve layout params. attachToRoot is false because the
        // AlertDialog owns the view.
        val dialogView = layoutInflater.inflate(
            R.layout.dialog_yes_no,
            findViewById<ConstraintLayout>(R.id.currentLocationMain),
            false
        )

        dialogView.findViewById<View>(R.id.dialogYesNoLlytTitle).visibility = View.GONE

        val message = dialogView.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage)
        val negativeBtn = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
        val positiveBtn = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)

        message.text = getString(R.string.from_gps_or_list_message)
        positiveBtn.text = getString(R.string.OPEN_GPS)
        positiveBtn.setOnClickListener {
            gpsDialog?.dismiss()
            if (isServiceBound) {
                // Restarts updates with (true, false), unlike the (true, true) used on first
                // connect.
                hmsLocationService.initLocationUpdates(true, false)
            }
        }

        negativeBtn.text = getString(R.string.CHOOSE_FROM_LIST)
        negativeBtn.setOnClickListener {
            gpsDialog?.dismiss()
            startActivity(Intent(this@HMSLocationFromMapActivity, LocationFromListActivity::class.java))
            // Finishes this screen so back from the list screen does not return here.
            finish()
        }

        gpsDialog = AlertDialog.Builder(this@HMSLocationFromMapActivity, R.style.CustomAlertDialogStyle).apply {
            setView(dialogView)
            setCancelable(false)
        }.create().also {
            it.show()
        }
    }

    fun locationFromMapActivityOnClick(view: View) {
        when (view.id) {
            R.id.currentLocationBtnOk -> {
                // Edit flow: the result holds the geocoded names, the camera target coordinates
                // and an empty prayer-time list, and goes back with RESULT_OK. huaweiMap!!
                // requires the map to be ready.
                if (intent.getBooleanExtra("is_from_add_location_edit", false)) {
                    val resultLocation = ResultLocation().apply {
                        location = MyLocation()
                        prayerTimes = ArrayList()
                        location?.apply {
                            country = this@HMSLocationFromMapActivity.country
                            city = this@HMSLocationFromMapActivity.city
                            district = this@HMSLocationFromMapActivity.district
                            latitude = huaweiMap!!.cameraPosition.target.latitude
                            longitude = huaweiMap!!.cameraPosition.target.longitude
                        }
                    }

                    Intent().apply {
                        putExtra("result_location", resultLocation)
                        setResult(Activity.RESULT_OK, this)
                    }
                    finish()
                } else {
                    // Nothing happens while the map is not ready.
                    huaweiMap?.let { map ->
                        // Look up the saved location for the selected district and city
                        val locationDao = NVDatabase.getInstance().locationDao() as LocationDaoImpl
                        val districtName = district!!
                        val cityName = city!!
                        // The second argument is the placeholder count and must match the two ?
                        // marks. Bind indices start at 1, district then city.
                        val query = RoomSQLiteQuery.acquire("SELECT * FROM locations WHERE district = ? AND city = ?", 2)
                        query.bindString(1, districtName)
                        query.bindString(2, cityName)
                        // The query runs on the io scheduler and results arrive on the main
                        // thread. The subscribe hook runs before the work starts, and the finally
                        // action runs after it ends in any way.
                        val locationMaybe = MaybeFromCallable(FirstLocationWithTimesCallable(locationDao, query))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(DisableOkConsumer(this))
                        disposables.add(
                            MaybeDoFinally(locationMaybe, EnableOkAction(this))
                                .doOnEvent(MapLocationResultHandler(map, this))
                                .subscribe()
                        )
                    }
                }
            }

            // Restarts updates and moves the camera to the last fix, which is still null if none
            // has arrived.
            R.id.currentLocationBtnGps -> {
                if (isServiceBound) {
                    hmsLocationService.initLocationUpdates(true, false)
                }
                HuaweiMapHelper.moveToLocation(this@HMSLocationFromMapActivity, huaweiMap, currentLocation)
            }

            R.id.currentLocationRlytBackBtn -> finish()
        }
    }

    /** A view of this screen by id; null when the layout has none. */
    fun findCachedViewById(id: Int): View? = findViewById(id)

    /**
     * NEW_TASK with CLEAR_TASK clears the back stack so the main screen starts a fresh task. The
     * intent carries is_from_add_location=true.
     */
    fun returnToMainActivity() {
        Intent(applicationContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("is_from_add_location", true)
            startActivity(this)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // For request 12, OK restarts updates and CANCELED shows the GPS dialog. Any other result
        // code is ignored.
        if (requestCode == 12) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    n0.log.Logger.verbose("onActivityResult: OK")
                    if (isServiceBound) {
                        hmsLocationService.initLocationUpdates(true, false)
                    }
                }

                Activity.RESULT_CANCELED -> {
                    n0.log.Logger.verbose("onActivityResult: CANCELED")
                    showGpsDialog()
                }
            }
        }

        // Request 10 restarts updates whatever the result code was.
        if (requestCode == 10 && isServiceBound) {
            hmsLocationService.initLocationUpdates(true, false)
        }
    }

    override fun onBackPressed() {
        // Finishes with the reverse of any activity transition instead of the default back
        // handling.
        finishAfterTransition()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 11) {
            // For request 11, a grant restarts updates. A denial shows the GPS dialog when a
            // rationale may be shown, and otherwise the settings dialog, for example after the
            // user chose not to be asked again.
            if (PermissionUtils.hasLocationPermissions(permissions, grantResults)) {
                if (isServiceBound) {
                    hmsLocationService.initLocationUpdates(true, false)
                }
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showGpsDialog()
                } else {
                    // Cancels a permission dialog that is still showing before building a new one,
                    // as showGpsDialog does.
                    permissionDialog?.takeIf { it.isShowing }?.cancel()

                    val dialogView = layoutInflater.inflate(
                        R.layout.dialog_yes_no,
                        findViewById<ConstraintLayout>(R.id.currentLocationMain),
                        false
                    )

                    dialogView.findViewById<View>(R.id.dialogYesNoLlytTitle).visibility = View.GONE

                    val message = dialogView.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage)
                    val negativeBtn = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
                    val positiveBtn = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)

                    message.text = getString(R.string.open_app_settings_for_map)
                    positiveBtn.text = getString(R.string.OPEN_SETTINGS)
                    // One listener type serves both buttons, told apart by the first argument: 0
                    // for the positive button and 1 for the negative.
                    positiveBtn.setOnClickListener(HmsLocationFromMapClickListener(0, this@HMSLocationFromMapActivity))

                    negativeBtn.text = getString(R.string.CHOOSE_FROM_LIST)
                    negativeBtn.setOnClickListener(HmsLocationFromMapClickListener(1, this@HMSLocationFromMapActivity))

                    permissionDialog = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle).apply {
                        setView(dialogView)
                        setCancelable(false)
                    }.create().also {
                        it.show()
                    }
                }
            }
        }
    }

    /**
     * Registers both camera listeners, then sets a fixed start camera at zoom 2. Scroll, tilt and
     * rotate gestures are off; zoom gestures are not changed here.
     */
    override fun onMapReady(map: HuaweiMap) {
        huaweiMap = map

        map.apply {
            setOnCameraMoveListener(this@HMSLocationFromMapActivity)
            setOnCameraIdleListener(this@HMSLocationFromMapActivity)

            moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(39.642617906345265, 35.365234375), 2f))

            uiSettings.apply {
                isMapToolbarEnabled = false
                isZoomControlsEnabled = false
                isCompassEnabled = false
                isTiltGesturesEnabled = false
                isIndoorLevelPickerEnabled = false
                isMyLocationButtonEnabled = false
                isRotateGesturesEnabled = false
                isScrollGesturesEnabled = false
            }
        }
    }

    /**
     * Builds a body such as
     * {"location":{"lat":41.0,"lng":29.0},"language":"tr","politicalView":"CN","returnPoi":false}
     * from the camera target. The names are cleared first, so a failed request leaves them null.
     */
    override fun onCameraIdle() {
        huaweiMap?.let { map ->
            country = null
            city = null
            district = null

            val latitude = map.cameraPosition.target.latitude
            val longitude = map.cameraPosition.target.longitude

            // Reverse geocode request body for the camera target
            val reverseGeocodeReq = JsonObject()
            val locationJson = JsonObject()
            locationJson.addProperty("lat", latitude)
            locationJson.addProperty("lng", longitude)
            reverseGeocodeReq.add("location", locationJson)
            reverseGeocodeReq.addProperty("language", "tr")
            reverseGeocodeReq.addProperty("politicalView", "CN")
            reverseGeocodeReq.addProperty("returnPoi", false)

            // Errors go to LogErrorConsumer. doFinally runs after success, after error, and also
            // when onCameraMove disposes the request early.
            disposables.add(
                HuaweiGeocodeService.service
                    .reverseGeocode(reverseGeocodeReq)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(ClearLocationHandler(this@HMSLocationFromMapActivity))
                    .doFinally(LocationNotDetectedAction(this@HMSLocationFromMapActivity))
                    .subscribe(
                        LocationGeocodeHandler(this@HMSLocationFromMapActivity),
                        LogErrorConsumer,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                    )
            )
        }
    }

    override fun onCameraMove() {
        // clear() disposes every held subscription, including an OK lookup in progress, but leaves
        // the container usable for the next idle, unlike dispose() in onDestroy.
        disposables.clear()
        setLoadingState(true)
    }

    companion object {
        /**
         * Sets lid on every prayer time to locationId.toInt(), so 5L gives lid 5, while ids beyond
         * the Int range keep only their low 32 bits. prayerTimes must be non-null, otherwise the
         * forEach is skipped and !! throws.
         */
        fun attachLidToPrayerTimes(
            activity: HMSLocationFromMapActivity,
            resultLocation: ResultLocation,
            locationId: Long
        ): List<PrayerTime> {
            resultLocation.prayerTimes?.forEach {
                it.lid = locationId.toInt()
            }
            return resultLocation.prayerTimes!!
        }

        /**
         * Asks the monthly endpoint for the camera target's coordinates with no city id, on io
         * with results on the main thread. Loading is shown on subscribe and hidden in finally,
         * and a success goes to LocationSaveHandler together with the map and the given
         * resultLocation.
         */
        fun fetchMonthlyPrayerTimes(
            activity: HMSLocationFromMapActivity,
            resultLocation: ResultLocation?,
            huaweiMap: HuaweiMap
        ) {
            activity.locationApiService
                .getPrayerTimes(
                    endpoint = "NamazVakti/Aylik",
                    cityId = null,
                    latitude = huaweiMap.cameraPosition.target.latitude,
                    longitude = huaweiMap.cameraPosition.target.longitude
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HmsMapLoadingShowConsumer<Any>(activity))
                .doFinally(HmsMapHideLoadingAction(activity))
                .subscribe(
                    LocationSaveHandler(activity, huaweiMap, resultLocation),
                    LocationErrorHandler(activity),
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        }

        const val NO_RESULT = 0
    }
}
