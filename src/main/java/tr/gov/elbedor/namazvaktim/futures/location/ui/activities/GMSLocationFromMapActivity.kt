/*
 * Lets the user pick a place by panning a Google map and reads country, city and district for the
 * point under the map centre. On create it binds a location service and requests the map; location
 * updates from the service show the user's position, and the first update moves the camera there.
 * Each camera move puts the screen into a loading state, and each camera idle looks up the address
 * of the camera target and enables Ok only when country, city and district are all present. Ok
 * either returns a ResultLocation to the caller when opened for editing, or runs a background
 * query for a stored location with the same district and city. Permission and activity results
 * restart location updates or show a dialog that offers a way out to the list screen.
 */
package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.room.RoomSQLiteQuery

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.material.floatingactionbutton.FloatingActionButton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.maybe.MaybeDoFinally
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import app.alarm.settings.dao.FirstLocationWithTimesCallable
import app.alarm.settings.dao.LocationDaoImpl
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import app.location.listener.LocationUpdateListener
import tr.gov.elbedor.namazvaktim.futures.location.services.GMSLocationService
import app.location.map.GoogleMapHelper
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import app.image.request.PermissionUtils
import app.location.callbacks.GmsMapLocationErrorHandler
import app.location.callbacks.LocationResponseConsumer
import app.location.callbacks.LoadingHideRunnable
import app.location.callbacks.LoadingShowConsumer
import app.location.callbacks.LocationResultHandler
import app.location.callbacks.MapOkDisabler
import app.location.callbacks.OkButtonEnabler

/**
 * Receives location updates from the bound service and camera events from the map, so it registers
 * itself as the listener on both.
 */
class GMSLocationFromMapActivity : BaseActivity(), LocationUpdateListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener {

    /**
     * district, city and country are cleared and refilled on every camera idle, and the Ok
     * handlers read whatever they hold at click time.
     */
    var district: String? = null
    var city: String? = null
    var country: String? = null
    /**
     * Loaded on the first idle only, then reset and replayed on each later idle.
     */
    private var scaleUpAnimation: Animation? = null
    private val locationServiceConnection: ServiceConnection = LocationServiceConnection()
    /**
     * Keyed by view id; a lookup that finds no view stores null, and findCachedView searches again
     * on the next call.
     */
    private val viewCache = HashMap<Int, View?>()
    private lateinit var locationServiceIntent: Intent
    lateinit var gmsLocationService: GMSLocationService
    /**
     * Set only once the service has connected and updates were requested; every use of
     * gmsLocationService outside the connection callback checks it first.
     */
    var isServiceBound = false
    private var dialog: AlertDialog? = null
    var locationDialog: AlertDialog? = null
    @JvmField var permissionDialog: AlertDialog? = null
    var alternateDialog: AlertDialog? = null

    private var googleMap: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null
    private var currentLocation: Location? = null

    /**
     * Stays true until the first location update, which keeps the Ok and GPS buttons hidden on
     * camera idle until then.
     */
    private var firstFix = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gms_location_from_map)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Bind to the location service
        locationServiceIntent = Intent(applicationContext, GMSLocationService::class.java)
        // The binding is made on the application context, so onDestroy must unbind through the
        // same context.
        locationServiceIntent.action = getString(R.string.location_service)
        applicationContext.bindService(locationServiceIntent, locationServiceConnection, Context.BIND_AUTO_CREATE)

        (findCachedView(R.id.currentLocationBtnOk) as FloatingActionButton).hide()
        (findCachedView(R.id.currentLocationBtnGps) as FloatingActionButton).hide()
        // Map readiness arrives later in onMapReady through this activity.
        mapFragment = supportFragmentManager.findFragmentById(R.id.currentLocationMap) as SupportMapFragment
        mapFragment?.getMapAsync(this)
        // Because the field is cleared here, the later mapFragment?.onResume, onStart, onPause,
        // onLowMemory and onDestroy calls all do nothing.
        mapFragment = null
    }

    /**
     * Checks connectivity on every resume; when offline it shows the host error text, hides both
     * buttons and stops the shimmer.
     */
    override fun onResume() {
        super.onResume()

        mapFragment?.onResume()

        var isOnline = false

        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // From API 23 the active network's transports are read; only cellular or Wi-Fi count as
        // online, so other transports leave isOnline false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            if (network != null) {
                val capabilities = connectivityManager.getNetworkCapabilities(network)

                if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))) {
                    isOnline = true
                }
            }
        } else {
            // Older releases fall back to NetworkInfo, where a connecting network already counts
            // as online.
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo?.isConnectedOrConnecting == true) {
                isOnline = true
            }
        }

        if (!isOnline) {
            (findCachedView(R.id.currentLocationTvMyLocation) as AppCompatTextView).text = resources.getString(R.string.unknown_host_error)
            (findCachedView(R.id.currentLocationBtnOk) as FloatingActionButton).hide()
            (findCachedView(R.id.currentLocationBtnGps) as FloatingActionButton).hide()
            (findCachedView(R.id.currentLocationBottomLayout) as ShimmerFrameLayout).stopShimmer()
            (findCachedView(R.id.currentLocationBottomLayout) as ShimmerFrameLayout).hideShimmer()
        }
    }

    override fun onStart() {
        super.onStart()
        mapFragment?.onStart()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        // RemoteException is checked, so it is rethrown wrapped as the unchecked
        // RuntimeRemoteException.
        try {
            googleMap.setOnCameraIdleListener(this)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }

        try {
            googleMap.setOnCameraMoveListener(this)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }

        GoogleMapHelper.setupMapSettings(this.googleMap)
        GoogleMapHelper.setupMapAppearance(this.googleMap)
    }

    /**
     * Runs when panning stops. It returns early until onMapReady has stored the map.
     */
    override fun onCameraIdle() {
        val googleMap = googleMap ?: return

        // Cleared first so an address lookup that fails leaves all three null, which then disables
        // Ok below.
        country = null
        city = null
        district = null

        val address = GoogleMapHelper.getAddress(this, googleMap.cameraPosition.target.latitude, googleMap.cameraPosition.target.longitude)

        if (address != null) {
            (findCachedView(R.id.currentLocationTvMyLocationStr) as AppCompatTextView).text = getString(R.string.your_location)
            (findCachedView(R.id.currentLocationTvMyLocation) as AppCompatTextView).visibility = View.VISIBLE
            (findCachedView(R.id.currentLocationBtnOk) as FloatingActionButton).isEnabled = true

            country = address.country
            city = address.city
            district = address.district
        }

        // With district "A" and city "B" this shows "A / B"; with a null value String.format
        // prints the text "null", for example "null / B".
        val addressText = String.format("%s / %s", district, city)
        (findCachedView(R.id.currentLocationTvMyLocation) as AppCompatTextView).text = addressText

        // The text "null" counts the same as a missing value. District is not checked here, so Ok
        // is switched off for a missing district just below.
        if (country == null || country == "null" || city == null || city == "null") {
            (findCachedView(R.id.currentLocationTvMyLocationStr) as AppCompatTextView).text = getString(R.string.location_not_detected)
            (findCachedView(R.id.currentLocationTvMyLocation) as AppCompatTextView).visibility = View.INVISIBLE
            (findCachedView(R.id.currentLocationBtnOk) as FloatingActionButton).isEnabled = false
        }
        // Without a district Ok stays off: the saved-location lookup and the edit screen need one.
        if (district == null) (findCachedView(R.id.currentLocationBtnOk) as FloatingActionButton).isEnabled = false

        // Ends the loading state that onCameraMove started.
        setLoadingState(false)
    }

    /**
     * Clearing disposables drops any pending Ok lookup, so a result for an earlier camera position
     * is not handled after the map moves.
     */
    override fun onCameraMove() {
        disposables.clear()
        setLoadingState(true)
    }

    /**
     * true hides both buttons and runs the shimmer; false reveals them once the first location fix
     * has arrived and replays the scale-up animation on the location panel.
     */
    fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            (findCachedView(R.id.currentLocationBtnOk) as FloatingActionButton).hide()
            (findCachedView(R.id.currentLocationBtnGps) as FloatingActionButton).hide()
            (findCachedView(R.id.currentLocationBottomLayout) as ShimmerFrameLayout).showShimmer(true)
            (findCachedView(R.id.currentLocationBottomLayout) as ShimmerFrameLayout).startShimmer()
        } else {
            // Before the first fix the buttons stay hidden and the shimmer keeps running; after
            // onLocationUpdated clears firstFix, the next idle shows them.
            if (!firstFix) {
                (findCachedView(R.id.currentLocationBtnOk) as FloatingActionButton).show()
                (findCachedView(R.id.currentLocationBtnGps) as FloatingActionButton).show()
                (findCachedView(R.id.currentLocationBottomLayout) as ShimmerFrameLayout).stopShimmer()
                (findCachedView(R.id.currentLocationBottomLayout) as ShimmerFrameLayout).hideShimmer()
            }

            if (scaleUpAnimation == null) {
                scaleUpAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up)
            }

            // Reset and clearAnimation make the animation start again from its first frame even if
            // it is still running.
            scaleUpAnimation!!.reset()
            (findCachedView(R.id.currentLocationLlytLocation) as LinearLayoutCompat).clearAnimation()
            (findCachedView(R.id.currentLocationLlytLocation) as LinearLayoutCompat).startAnimation(scaleUpAnimation)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 11 is handled. A grant restarts updates if bound, a case that allows a
        // rationale shows the GPS dialog, and any other refusal shows a dialog offering settings
        // or the list.
        if (requestCode == 11) {
            if (PermissionUtils.hasLocationPermissions(permissions, grantResults)) {
                // We have the permission so we can connect through GMS client
                if (isServiceBound) {
                    gmsLocationService.requestLocationUpdates(true, false)
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showGpsDialog()
            } else {
                // An earlier permission dialog that is still showing is cancelled so only one
                // stays on screen.
                permissionDialog?.let {
                    if (it.isShowing) {
                        permissionDialog?.cancel()
                    }
                }

                // Inflate our custom alert dialog
                val dialogView = layoutInflater.inflate(R.layout.dialog_yes_no, findCachedView(R.id.currentLocationMain) as ConstraintLayout?, false)
                val dialogTitleLlyt = dialogView.findViewById<LinearLayoutCompat>(R.id.dialogYesNoLlytTitle)
                dialogTitleLlyt.visibility = View.GONE
                val messageTextView = dialogView.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage)
                val leftBtn = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
                val rightBtn = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)
                messageTextView.text = getString(R.string.open_app_settings_for_map)
                rightBtn.text = getString(R.string.OPEN_SETTINGS)
                rightBtn.setOnClickListener(unnamed.LocationFromMapClickListener(0, this))
                leftBtn.text = getString(R.string.CHOOSE_FROM_LIST)
                leftBtn.setOnClickListener(unnamed.LocationFromMapClickListener(1, this))
                val dialogBuilderBase = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
                dialogBuilderBase.setView(dialogView)
                // Not cancelable, so the dialog closes only through one of its two buttons.
                dialogBuilderBase.setCancelable(false)
                permissionDialog = dialogBuilderBase.create()
                permissionDialog?.show()
            }
        }
    }

    /**
     * Request code 12 restarts updates on RESULT_OK and shows the GPS dialog on RESULT_CANCELED;
     * request code 10 restarts updates whatever the result code.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 12) {
            when (resultCode) {
                RESULT_OK -> {
                    n0.log.Logger.verbose("onActivityResult: OK")
                    if (isServiceBound) {
                        gmsLocationService.requestLocationUpdates(true, false)
                    }
                }
                RESULT_CANCELED -> {
                    n0.log.Logger.verbose("onActivityResult: CANCELED")
                    showGpsDialog()
                }
            }
        }

        if (requestCode == 10) {
            if (isServiceBound) {
                gmsLocationService.requestLocationUpdates(true, false)
            }
        }
    }

    public override fun onLowMemory() {
        mapFragment?.onLowMemory()
        System.gc()
        super.onLowMemory()
    }

    public override fun onPause() {
        // Updates stop while the activity is paused.
        mapFragment?.onPause()

        if (isServiceBound) {
            gmsLocationService.stopLocationUpdates()
        }

        super.onPause()
    }

    public override fun onDestroy() {
        // The binding is released whether the service connected, dropped or never came.
        applicationContext.unbindService(locationServiceConnection)
        // The isInitialized check is needed because reading an unset lateinit property throws when
        // the service never connected.
        if (::gmsLocationService.isInitialized && isServiceBound) {
            gmsLocationService.onDestroy()
        }

        // Disposing cancels any pending Ok lookup so it cannot touch views after destroy.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }

        dialog?.cancel()
        permissionDialog?.cancel()

        // The map is cleared and its my-location layer turned off before the reference is dropped.
        if (googleMap != null) {
            googleMap?.clear()
            googleMap?.isMyLocationEnabled = false
        }

        googleMap = null

        if (mapFragment != null) {
            mapFragment?.getMapAsync(null)
            mapFragment?.onDestroyView()
        }

        mapFragment = null
        super.onDestroy()
    }

    private inner class LocationServiceConnection : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The service returns a LocalBinder, so the cast holds for this in-process service.
            val binder = service as GMSLocationService.LocalBinder

            gmsLocationService = binder.createService(this@GMSLocationFromMapActivity, this@GMSLocationFromMapActivity)
            gmsLocationService.requestLocationUpdates(true, true)
            // The flag is set only after updates were requested, so callers never see it true
            // without a service instance.
            isServiceBound = true
        }

        /**
         * Only the flag is cleared; gmsLocationService keeps its old reference, and every use
         * outside this connection checks the flag first.
         */
        override fun onServiceDisconnected(className: ComponentName?) {
            isServiceBound = false
        }
    }

    /**
     * Each fix is stored for the GPS button and shows the location icon; only the first fix moves
     * the camera.
     */
    override fun onLocationUpdated(location: Location) {
        n0.log.Logger.verbose("%s %s", location.latitude, location.longitude)
        GoogleMapHelper.showMyLocation(this, this.googleMap)
        currentLocation = location
        (findCachedView(R.id.currentLocationImgIc) as AppCompatImageView).visibility = View.VISIBLE

        if (firstFix) {
            this.googleMap?.let {
                GoogleMapHelper.moveCameraToLocation(this, it, currentLocation)
            }
            firstFix = false
        }
    }

    /**
     * finishAfterTransition plays the activity's exit transition, if one is set, before closing.
     */
    override fun onBackPressed() {
        finishAfterTransition()
    }

    /**
     * Click handler shared by the GPS, Ok and back views; any other id is ignored.
     */
    fun locationFromMapActivityOnClick(view: View) {
        when (view.id) {
            R.id.currentLocationBtnGps -> {
                // User clicked the GPS button
                if (isServiceBound) {
                    gmsLocationService.requestLocationUpdates(true, false)
                }

                // Runs even when the service is not bound, using the last stored fix, which is
                // null before the first update.
                GoogleMapHelper.moveCameraToLocation(this, googleMap, currentLocation)
            }

            R.id.currentLocationBtnOk -> {
                // User clicked the Ok button
                val rootIntent = intent

                // Opened to edit a location: hand the picked location back to the caller
                if (rootIntent.getBooleanExtra("is_from_add_location_edit", false)) {
                    // In edit mode the result carries only the address fields, the camera target
                    // and an empty prayer time list.
                    val resultLocation = ResultLocation()
                    resultLocation.location = MyLocation()
                    resultLocation.prayerTimes = arrayListOf()
                    resultLocation.location!!.country = country
                    resultLocation.location!!.city = city
                    resultLocation.location!!.district = district

                    // googleMap!! relies on Ok being shown only after a camera idle, which needs
                    // the map.
                    resultLocation.location!!.latitude = googleMap!!.cameraPosition.target.latitude
                    resultLocation.location!!.longitude = googleMap!!.cameraPosition.target.longitude

                    val returnIntent = Intent()
                    returnIntent.putExtra("result_location", resultLocation)
                    setResult(RESULT_OK, returnIntent)
                    finish()
                } else {
                    googleMap?.let {
                        val locationDao = NVDatabase.getInstance().locationDao()
                        // The !! calls rely on onCameraIdle disabling Ok whenever district or city
                        // is null.
                        val districtName = district!!
                        val cityName = city!!
                        // Look up a saved location with the same district and city
                        val query = RoomSQLiteQuery.acquire("SELECT * FROM locations WHERE district = ? AND city = ?", 2)
                        // Bind indexes start at 1, matching the two placeholders in order:
                        // district, then city.
                        query.bindString(1, districtName)
                        query.bindString(2, cityName)
                        // The query runs on the io scheduler and its result is handled on the main
                        // thread; Ok is disabled when the query is subscribed.
                        val maybe = MaybeFromCallable(FirstLocationWithTimesCallable(locationDao as LocationDaoImpl, query))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(MapOkDisabler(this))
                        // OkButtonEnabler runs when the Maybe ends, and LocationResultHandler gets
                        // the value and error pair, both null when no row matched.
                        disposables.add(
                            MaybeDoFinally(maybe, OkButtonEnabler(this))
                                .doOnEvent(LocationResultHandler(it, this)).subscribe())
                    }
                }
            }

            R.id.currentLocationRlytBackBtn -> finish()
            else -> {
            }
        }
    }

    fun openMainActivity() {
        // Open the main activity
        val mainIntent = Intent(applicationContext, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so the main screen becomes
        // the only one.
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        mainIntent.putExtra("is_from_add_location", true)
        startActivity(mainIntent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Cancels a showing GPS dialog and builds a new one, so at most one is on screen; it offers
     * turning on GPS or choosing from the list.
     */
    fun showGpsDialog() {
        if (dialog != null) {
            dialog?.let {
                if (it.isShowing) {
                    dialog?.cancel()
                }
            }
        }

        val dialogView = layoutInflater.inflate(R.layout.dialog_yes_no, findCachedView(R.id.currentLocationMain) as ConstraintLayout?, false)
        val dialogTitleLlyt = dialogView.findViewById<LinearLayoutCompat>(R.id.dialogYesNoLlytTitle)
        dialogTitleLlyt.visibility = View.GONE
        val messageTextView = dialogView.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage)
        val leftBtn = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
        val rightBtn = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)
        messageTextView.text = getString(R.string.from_gps_or_list_message)
        rightBtn.text = getString(R.string.OPEN_GPS)
        rightBtn.setOnClickListener(LocationFromMapClickListener(LocationFromMapClickListener.RIGHT_BTN, this))
        leftBtn.text = getString(R.string.CHOOSE_FROM_LIST)
        leftBtn.setOnClickListener(LocationFromMapClickListener(LocationFromMapClickListener.LEFT_BTN, this))
        val dialogBuilderBase = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
        dialogBuilderBase.setView(dialogView)
        // Not cancelable: the user must pick one of the two buttons.
        dialogBuilderBase.setCancelable(false)
        dialog = dialogBuilderBase.create()
        dialog?.show()
    }

    /**
     * mode picks the action: RIGHT_BTN asks the service for updates again if bound, LEFT_BTN opens
     * the list screen and finishes this one.
     */
    class LocationFromMapClickListener(val mode: Int, val activity: GMSLocationFromMapActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (mode) {
                RIGHT_BTN -> {
                    // Ask the location service for location updates again
                    activity.dialog?.dismiss()

                    activity.let {
                        if (it.isServiceBound) {
                            it.gmsLocationService.requestLocationUpdates(true, false)
                        }
                    }
                }

                // finish() removes this screen, so back from the list does not return to the map.
                LEFT_BTN -> {
                    // Open location from list - Alternate choice
                    activity.dialog?.dismiss()
                    activity.startActivity(Intent(activity, LocationFromListActivity::class.java))
                    activity.finish()
                }
            }
        }

        companion object {
            const val RIGHT_BTN = 0
            const val LEFT_BTN = 1
        }
    }

    /**
     * findViewById runs once per id while it finds a view; later calls read the map.
     */
    fun findCachedView(id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache[id] = cachedView
        }
        return cachedView
    }

    companion object {

        /**
         * Stamps every prayer time with the saved location's id and returns the same list. The
         * Long id is cut to Int, so values above Int.MAX_VALUE wrap.
         */
        @JvmStatic
        fun setLocationIdToPrayerTimes(activity: GMSLocationFromMapActivity, location: ResultLocation, id: Long): List<PrayerTime> {
            location.prayerTimes?.let { prayerTimes ->
                for (prayerTime in prayerTimes) {
                    prayerTime.lid = id.toInt()
                }
            }
            // A null list is skipped by the loop above, and then this !! throws.
            return location.prayerTimes!!
        }

        @SuppressLint("CheckResult")
        @JvmStatic
        fun fetchMonthlyPrayerTimes(activity: GMSLocationFromMapActivity, location: ResultLocation?, googleMap: GoogleMap) {

            // The camera target coordinates go to the service; loading is shown on subscribe and
            // hidden in doFinally whether the request succeeds or fails.
            activity.locationApiService.getPrayerTimes("NamazVakti/Aylik", null, googleMap.cameraPosition.target.latitude, googleMap.cameraPosition.target.longitude)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(LoadingShowConsumer(activity))
                    .doFinally(LoadingHideRunnable(activity))
                    .subscribe(LocationResponseConsumer(activity, googleMap, location), GmsMapLocationErrorHandler(activity), Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }
    }
}
