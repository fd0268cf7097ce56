/*
 * Shows a qibla compass: it binds to a location service (Huawei's when HMS is available, otherwise
 * Google Play Services), takes one location fix, computes the bearing to fixed Kaaba coordinates,
 * and then turns the dial and arrow as the sensor listener reports the device azimuth. The loading
 * layout doubles as the "no fix yet" flag: onStart restarts updates only while it is visible, and
 * onOrientationChanged does nothing until onLocationUpdated hides it. Sensors are registered in
 * onResume and unregistered in onStop; the service binding made in onCreate is released in
 * onDestroy. Permission and settings results (request codes 10, 11 and 12) lead back to
 * requestLocationUpdates or to a dialog that offers a retry, the app settings, or closing the
 * screen.
 */
package tr.gov.elbedor.namazvaktim.futures.compass.ui.activities

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.hardware.SensorManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.HuaweiApiAvailability
import app.compass.callback.CompassListener
import app.compass.sensor.CompassSensorListener
import app.location.connection.GmsServiceConnection
import app.location.connection.HmsServiceConnection
import app.location.listener.LocationUpdateListener
import app.image.request.FinishOnDismissListener
import tr.gov.elbedor.namazvaktim.utils.GlideApp
import app.image.request.PermissionUtils
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.location.services.GMSLocationService
import tr.gov.elbedor.namazvaktim.futures.location.services.HMSLocationService
import unnamed.CompassClickListener
import java.util.ArrayList
import java.util.Locale

class CompassActivity : BaseActivity(), LocationUpdateListener, CompassListener {

    /**
     * Stays null when neither HMS nor Google Play Services is available; onCreate and onDestroy
     * use its nullness to tell whether a binding was made.
     */
    var serviceIntent: Intent? = null
    /**
     * Assigned together with serviceIntent, so it is non-null whenever serviceIntent is, which the
     * !! in bindService and unbindService depend on.
     */
    var locationServiceConnection: ServiceConnection? = null
    /**
     * Cast to HMSLocationService or GMSLocationService, depending on which API reports itself
     * available at the time of the call.
     */
    var locationService: Service? = null
    /**
     * Together with a non-null locationService, this gates every start and stop of location
     * updates.
     */
    var locationBound = false
    /**
     * Kept so that a showing dialog is cancelled before a new one replaces it, and so that
     * DialogClickListener can dismiss it.
     */
    var locationDialog: AlertDialog? = null
    var kaabaLocation: Location? = null
    /**
     * Degrees east of true north from the device to the Kaaba, as Location.bearingTo returns them
     * (-180..180); 0 until the first fix.
     */
    var qiblaBearing: Float = 0f
    /**
     * Holds the last dial rotation, the negated azimuth, and is used as the start angle of the
     * next animation.
     */
    var lastAzimuth: Float = 0f
    /**
     * Null when the device lacks the needed sensors; then nothing is registered and the dial never
     * moves.
     */
    var compassSensor: CompassSensorListener? = null
    /**
     * Exposed as a plain field without accessors; a showing instance is cancelled before a
     * replacement is built.
     */
    @JvmField var settingsDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compass)

        // HMS is checked first, so a device that has both uses the Huawei service.
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this@CompassActivity) == ConnectionResult.SUCCESS) {
            this@CompassActivity.locationServiceConnection = HmsServiceConnection(this@CompassActivity)
            this@CompassActivity.serviceIntent = Intent(this@CompassActivity.applicationContext, HMSLocationService::class.java)
        } else {
            // This may leave serviceIntent and locationServiceConnection null, and then nothing is bound.
            this.initGmsService()
        }

        // No location service is available to bind without HMS or Google Play Services
        if (this@CompassActivity.serviceIntent != null) {
            this@CompassActivity.serviceIntent?.action = this@CompassActivity.getString(R.string.location_service);
            // BIND_AUTO_CREATE creates the service if it is not running. The binding is made on
            // the application context, so onDestroy must unbind through that same context.
            this@CompassActivity.applicationContext.bindService(this@CompassActivity.serviceIntent!!, this@CompassActivity.locationServiceConnection!!, Context.BIND_AUTO_CREATE)
        }

        // The dial layers are loaded through Glide into their image views; only the top dial and
        // the arrow are rotated later.
        GlideApp.with(this@CompassActivity).load(R.drawable.compass_bg_top).into(this@CompassActivity.findViewById<AppCompatImageView>(R.id.compassRlytCompassTop))
        GlideApp.with(this@CompassActivity).load(R.drawable.compass_bg_bottom).into(this@CompassActivity.findViewById<AppCompatImageView>(R.id.compassRlytCompassBottom))
        GlideApp.with(this@CompassActivity).load(R.drawable.compass_arrow).into(this@CompassActivity.findViewById<AppCompatImageView>(R.id.compassRlytCompassArrow))
        GlideApp.with(this@CompassActivity).load(R.drawable.compass_kabe).into(this@CompassActivity.findViewById<ImageView>(R.id.compassImgKaaba))
        GlideApp.with(this@CompassActivity).load(R.drawable.compass_bg).into(this@CompassActivity.findViewById<ImageView>(R.id.compassImgBg))

        this@CompassActivity.kaabaLocation = Location("Kabaa")
        // Fixed target point for bearingTo in onLocationUpdated.
        this@CompassActivity.kaabaLocation!!.latitude = 21.422492
        this@CompassActivity.kaabaLocation!!.longitude = 39.826178

        // The compass needs either the rotation vector sensor or both magnetic field and accelerometer sensors
        val sensorListener = CompassSensorListener(this@CompassActivity, this@CompassActivity)
        // The listener is always built, but it is kept only when a usable sensor set was found;
        // the checks below only pick a log message and set this flag.
        var sensorsFound = false
        if (sensorListener.rotationVectorSensor != null) {
            n0.log.Logger.verbose("Sensor.TYPE_ROTATION_VECTOR found")
            sensorsFound = true
        } else if (sensorListener.magnetometer == null || sensorListener.accelerometer == null) {
            n0.log.Logger.verbose("The device does not have the required sensors")
        } else {
            n0.log.Logger.verbose("Sensor.TYPE_MAGNETIC_FIELD and Sensor.TYPE_ACCELEROMETER found")
            sensorsFound = true
        }
        // A null value makes onResume skip registration and onStop skip unregistration.
        this@CompassActivity.compassSensor = if (sensorsFound) sensorListener else null
    }

    /**
     * Sets the connection and intent only when Play Services reports SUCCESS. On a user-resolvable
     * error it shows Google's non-cancelable error dialog instead and attaches a
     * FinishOnDismissListener for this activity. On any other error nothing is set and no dialog
     * appears.
     */
    private fun initGmsService() {

        // Check device for Google Play Services.
        val googleAPI = GoogleApiAvailability.getInstance()
        val resultCode = googleAPI.isGooglePlayServicesAvailable(this@CompassActivity)

        val isAvailable = (resultCode == ConnectionResult.SUCCESS);
        if (isAvailable) {
            this@CompassActivity.locationServiceConnection = GmsServiceConnection(this@CompassActivity)
            this@CompassActivity.serviceIntent = Intent(this@CompassActivity.applicationContext, GMSLocationService::class.java)
        } else if (googleAPI.isUserResolvableError(resultCode)) {
            // Request code 2404 is not one of the codes onActivityResult checks, so a result
            // coming back from this dialog goes only to super.
            val errorDialog = googleAPI.getErrorDialog(this@CompassActivity, resultCode, 2404, null)
            errorDialog.setCancelable(false)
            errorDialog.setOnDismissListener(FinishOnDismissListener(this@CompassActivity))
            if (!errorDialog.isShowing) errorDialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        val compassSensor = this.compassSensor
        if (compassSensor != null) {
            val rotationVectorSensor = compassSensor.rotationVectorSensor
            // Each sensor that exists is registered at SENSOR_DELAY_GAME. When a rotation vector
            // sensor is present, the magnetometer and accelerometer are still registered if they
            // exist, so the same listener can receive all three.
            if (rotationVectorSensor != null) compassSensor.sensorManager.registerListener(compassSensor, rotationVectorSensor, SensorManager.SENSOR_DELAY_GAME)
            val magneticFieldSensor = compassSensor.magnetometer
            if (magneticFieldSensor != null) compassSensor.sensorManager.registerListener(compassSensor, magneticFieldSensor, SensorManager.SENSOR_DELAY_GAME)
            val accelerometerSensor = compassSensor.accelerometer
            if (accelerometerSensor != null) compassSensor.sensorManager.registerListener(compassSensor, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    override fun onStart() {
        super.onStart()
        // Updates that onStop stopped before the first fix start again (before binding, a no-op).
        if (this.findViewById<LinearLayoutCompat>(R.id.compassLlytLoading).visibility == View.VISIBLE
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) this.requestLocationUpdates()
    }

    override fun onStop() {
        // Unregistering here stops sensor callbacks while the screen is not visible; onResume
        // registers again.
        this.compassSensor?.let { it.sensorManager.unregisterListener(it) }
        // Does nothing until the service is bound, so an early stop is harmless to call.
        this@CompassActivity.stopLocationUpdates()
        super.onStop()
    }

    override fun onDestroy() {
        // The binding made in onCreate is released even when the service has not connected yet.
        if (this@CompassActivity.serviceIntent != null) {
            this.applicationContext.unbindService(this@CompassActivity.locationServiceConnection!!)
            // Only a service that has already connected is referenced; before that,
            // locationService is null and this call is skipped.
            this.locationService?.onDestroy()
        }
        super.onDestroy()
    }

    /**
     * Does nothing until the service is connected and locationBound is true. Each call asks again
     * which API is available to choose the cast, following the same HMS-first order used in
     * onCreate, so the cast matches the service class that was bound.
     */
    fun requestLocationUpdates() {
        if (this@CompassActivity.locationService != null && this@CompassActivity.locationBound) {
            if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this@CompassActivity) == ConnectionResult.SUCCESS) {
                if (this@CompassActivity.locationService != null && this@CompassActivity.locationBound) {
                    val hmsLocationService: HMSLocationService = this@CompassActivity.locationService as HMSLocationService;
                    hmsLocationService.initLocationUpdates(true, true);
                }
            } else {
                // Check device for Google Play Services.
                val googleAPI = GoogleApiAvailability.getInstance()
                val resultCode = googleAPI.isGooglePlayServicesAvailable(this@CompassActivity)
                if (resultCode == ConnectionResult.SUCCESS) {
                    if (this@CompassActivity.locationService != null && this@CompassActivity.locationBound) {
                        val gmsLocationService: GMSLocationService = this@CompassActivity.locationService as GMSLocationService;
                        gmsLocationService.startLocationUpdates(true, true);
                    }
                } else if (googleAPI.isUserResolvableError(resultCode)) {
                    val errorDialog = googleAPI.getErrorDialog(this@CompassActivity, resultCode, 2404, null)
                    errorDialog.setCancelable(false)
                    errorDialog.setOnDismissListener(FinishOnDismissListener(this@CompassActivity))
                    if (!errorDialog.isShowing) errorDialog.show()
                }

            }
        }
    }

    /**
     * Mirrors requestLocationUpdates: it does nothing before binding, chooses the service class
     * with the same HMS-first check, and can show the Play Services error dialog even when it is
     * called from onStop or after the first fix.
     */
    fun stopLocationUpdates() {
        if (this@CompassActivity.locationService != null && this@CompassActivity.locationBound) {
            if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this@CompassActivity) == ConnectionResult.SUCCESS) {
                if (this@CompassActivity.locationService != null) (this@CompassActivity.locationService as HMSLocationService).stopLocationUpdates()
            } else {
                // Check device for Google Play Services.
                val googleAPI = GoogleApiAvailability.getInstance()
                val resultCode = googleAPI.isGooglePlayServicesAvailable(this@CompassActivity)
                if (resultCode == ConnectionResult.SUCCESS) {
                    if (this@CompassActivity.locationService != null) (this@CompassActivity.locationService as GMSLocationService).stopLocationUpdates()
                } else if (googleAPI.isUserResolvableError(resultCode)) {
                    val errorDialog = googleAPI.getErrorDialog(this@CompassActivity, resultCode, 2404, null)
                    errorDialog.setCancelable(false)
                    errorDialog.setOnDismissListener(FinishOnDismissListener(this@CompassActivity))
                    if (!errorDialog.isShowing) errorDialog.show()
                }

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 12: location detection response, 10: app settings
        if (requestCode == 12) {
            // Result codes other than OK and CANCELED are ignored.
            when (resultCode) {
                RESULT_OK -> {
                    n0.log.Logger.verbose("onActivityResult DETECT_LOCATION_RESPONSE: OK")
                    this@CompassActivity.requestLocationUpdates()
                }
                RESULT_CANCELED -> {
                    n0.log.Logger.verbose("onActivityResult DETECT_LOCATION_RESPONSE: CANCELED")
                    // On cancel, the dialog offering a retry or closing the screen is shown.
                    this@CompassActivity.showLocationPermissionDialog()
                }
            }
        } else if (requestCode == 10) {
            n0.log.Logger.verbose("onActivityResult APP_SETTINGS")
            // Below API 23 there are no runtime permissions, so permission is taken as granted.
            var permissionOkay = false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val finePermissionCheck: Int = ContextCompat.checkSelfPermission(this@CompassActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                val coarsePermissionCheck: Int = ContextCompat.checkSelfPermission(this@CompassActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                // Collects only the missing permissions. For example, on API 29 with fine location
                // denied, coarse granted and background location denied, the list becomes [FINE,
                // BACKGROUND].
                val permissions: ArrayList<String> = ArrayList();

                if (finePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (coarsePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                // Background location is asked for only on API 29 (R+ wants it asked alone) and only when fine location is
                // also missing. PERMISSION_DENIED is -1, which is below PERMISSION_GRANTED at 0.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && finePermissionCheck < PackageManager.PERMISSION_GRANTED) {
                    val backgroundLocationCheck = ContextCompat.checkSelfPermission(
                            this@CompassActivity,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    if (backgroundLocationCheck != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }
                }

                if (permissions.isNotEmpty()) {
                    // Request code 11 routes the answer to onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this@CompassActivity, permissions.toTypedArray(), 11);
                } else {
                    permissionOkay = true
                }
            } else permissionOkay = true

            // If permission is okay, start detecting location
            if (permissionOkay) this@CompassActivity.requestLocationUpdates()
        }
    }

    /**
     * Has three outcomes for request 11: a passing grant check starts updates; a denial that still
     * allows a rationale shows the retry dialog; any other denial, such as "don't ask again",
     * shows a dialog pointing to the app settings.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>,
            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 11: location permission request
        if (requestCode == 11) {
            if (PermissionUtils.hasLocationPermissions(permissions, grantResults)) {
                this@CompassActivity.requestLocationUpdates()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this@CompassActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                this@CompassActivity.showLocationPermissionDialog()
            } else {
                if (this@CompassActivity.settingsDialog != null) if (this@CompassActivity.settingsDialog!!.isShowing) this@CompassActivity.settingsDialog!!.cancel()
                // The parent is passed only for layout parameters; attachToRoot is false, so the
                // dialog owns the view.
                val dialogView: View = this@CompassActivity.layoutInflater.inflate(R.layout.dialog_yes_no, this@CompassActivity.findViewById<ConstraintLayout>(R.id.mosquesMain), false);
                dialogView.findViewById<LinearLayoutCompat>(R.id.dialogYesNoLlytTitle).visibility = View.GONE;

                val dialogMessageText: AppCompatTextView = dialogView.findViewById(R.id.dialogYesNoMessage);
                val dialogNoBtn: AppCompatButton = dialogView.findViewById(R.id.dialogYesNoBtnNo);
                val dialogYesBtn: AppCompatButton = dialogView.findViewById(R.id.dialogYesNoBtnYes);

                dialogMessageText.text = this@CompassActivity.getString(R.string.open_app_settings_for_compass);

                dialogYesBtn.text = this@CompassActivity.getString(R.string.OPEN_SETTINGS);
                // The yes and no buttons get listener kinds 0 and 1 for the same activity.
                dialogYesBtn.setOnClickListener(CompassClickListener(0, this@CompassActivity));

                dialogNoBtn.text = this@CompassActivity.getString(R.string.CANCEL);
                dialogNoBtn.setOnClickListener(CompassClickListener(1, this@CompassActivity));

                val builder = AlertDialog.Builder(this@CompassActivity, R.style.CustomAlertDialogStyle);
                builder.setView(dialogView);
                // Not cancelable, so the user must pick one of the two buttons.
                builder.setCancelable(false);

                this@CompassActivity.settingsDialog = builder.create();
                this@CompassActivity.settingsDialog?.show();
            }
        }
    }

    /**
     * Cancels any showing permission dialog and builds a new non-cancelable yes/no dialog without
     * a title. Yes dismisses it and calls requestLocationUpdates again; no dismisses it and closes
     * the activity with finishAfterTransition.
     */
    fun showLocationPermissionDialog() {
        if (this@CompassActivity.locationDialog != null) if (this@CompassActivity.locationDialog!!.isShowing) this@CompassActivity.locationDialog!!.cancel()
        val dialogView: View = this@CompassActivity.layoutInflater.inflate(R.layout.dialog_yes_no, this@CompassActivity.findViewById<ConstraintLayout>(R.id.mosquesMain), false);
        dialogView.findViewById<LinearLayoutCompat>(R.id.dialogYesNoLlytTitle).visibility = View.GONE;

        val dialogMessageText: AppCompatTextView = dialogView.findViewById(R.id.dialogYesNoMessage);
        val dialogNoBtn: AppCompatButton = dialogView.findViewById(R.id.dialogYesNoBtnNo);
        val dialogYesBtn: AppCompatButton = dialogView.findViewById(R.id.dialogYesNoBtnYes);

        dialogMessageText.text = this@CompassActivity.getString(R.string.location_permission_message);

        dialogYesBtn.text = this@CompassActivity.getString(R.string.OPEN_GPS);
        dialogYesBtn.setOnClickListener(CompassActivity.DialogClickListener(0, this@CompassActivity));

        dialogNoBtn.text = this@CompassActivity.getString(R.string.CANCEL);
        dialogNoBtn.setOnClickListener(CompassActivity.DialogClickListener(1, this@CompassActivity));

        val builder = AlertDialog.Builder(this@CompassActivity, R.style.CustomAlertDialogStyle);
        builder.setView(dialogView);
        builder.setCancelable(false);

        this@CompassActivity.locationDialog = builder.create();
        this@CompassActivity.locationDialog?.show();
    }

    /**
     * target is typed Any and cast to CompassActivity on click; the cast also lets the next line
     * use it as CompassActivity. Kind 0 retries location updates, kind 1 closes the screen, and
     * any other kind throws NullPointerException.
     */
    class DialogClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (kind) {
                0 -> {
                    (this@DialogClickListener.target as CompassActivity).locationDialog?.dismiss()
                    (this@DialogClickListener.target).requestLocationUpdates()
                }
                1 -> {
                    (this@DialogClickListener.target as CompassActivity).locationDialog?.dismiss()
                    (this@DialogClickListener.target).finishAfterTransition()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Hiding the loading layout both enables onOrientationChanged and stops onStart from asking
     * for updates again.
     */
    override fun onLocationUpdated(location: Location) {
        this@CompassActivity.findViewById<LinearLayoutCompat>(R.id.compassLlytLoading).visibility = View.GONE

        // Only one fix is needed, so updates stop at the first location.
        this@CompassActivity.stopLocationUpdates()
        this@CompassActivity.qiblaBearing = location.bearingTo(this@CompassActivity.kaabaLocation)
        // The arrow's rotation property holds the bearing, and the animation in
        // onOrientationChanged turns it by a further -azimuth. For example, a bearing of 45 and an
        // azimuth of 30 leave the arrow at 15° on screen.
        this@CompassActivity.findViewById<AppCompatImageView>(R.id.compassRlytCompassArrow).rotation = this@CompassActivity.qiblaBearing
    }

    override fun onOrientationChanged(azimuth: Float, pitch: Float, roll: Float) {
        if(this@CompassActivity.findViewById<LinearLayoutCompat>(R.id.compassLlytLoading).visibility == View.GONE) {
             // Truncated to whole degrees. For example, bearing 45.7 and azimuth 30.2 give 15°.
             // The difference is folded into 0..180: the bearing runs from -180 to 180, the azimuth from 0 to 360.
             val diffDegree = (180 - Math.abs(180 - Math.abs(this@CompassActivity.qiblaBearing-azimuth) % 360)).toInt()

            this@CompassActivity.findViewById<AppCompatTextView>(R.id.compassTvDegree).text =
                    String.format(Locale.getDefault(), "%d°", diffDegree)

            // The same folded difference, kept as a float for the alpha. Wrap-around example: a
            // bearing of -170 and an azimuth of 350 give |−520| % 360 = 160, and 180 − |180 − 160|
            // = 160.
            val diff = 180 - Math.abs(180 - Math.abs(this@CompassActivity.qiblaBearing-azimuth) % 360)
            // Within 3° the Kaaba image is fully opaque; beyond that, alpha is |180 − diff|/180 −
            // 0.3. For example, diff 4 gives about 0.68, diff 90 gives 0.2, and diff 126 gives 0.
            if (diff <= 3) this@CompassActivity.findViewById<AppCompatImageView>(R.id.compassImgKaaba).alpha = 1f
            else this@CompassActivity.findViewById<AppCompatImageView>(R.id.compassImgKaaba).alpha = (Math.abs(180-diff)/180) - 0.3f

            // Negating the azimuth keeps the dial's north pointing toward real north as the phone
            // turns.
            val dialRotation: Float = -azimuth
            // The animation runs from the previous rotation to the new one around the view's
            // centre; fillAfter keeps the end angle once the 210 ms have passed.
            val rotateAnimation = RotateAnimation(lastAzimuth, dialRotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation.duration = 210
            rotateAnimation.fillAfter = true
            rotateAnimation.interpolator = LinearInterpolator()
            // The same animation object drives both the top dial and the arrow, so they turn
            // together while the bottom and background images stay still.
            this@CompassActivity.findViewById<AppCompatImageView>(R.id.compassRlytCompassTop).startAnimation(rotateAnimation)
            this@CompassActivity.findViewById<AppCompatImageView>(R.id.compassRlytCompassArrow).startAnimation(rotateAnimation)
            // Stores the negated azimuth so the next animation starts where this one ended.
            lastAzimuth = dialRotation
        }
    }
}
