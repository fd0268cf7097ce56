/*
 * Shows where the device is on a Huawei map and lists the mosques near it. onCreate binds
 * HMSLocationService, and its connection starts location updates. Fixes come back through
 * onLocationUpdated: the first fix centres the map, and one server request for nearby mosques runs
 * until it succeeds. The map and the first fix can arrive in either order. onMapReady and
 * onLocationUpdated each apply whatever the other has already stored, through moveTo and
 * addMarkers, which do nothing while the map is null. Permission and settings results start
 * updates again only while the service is bound. onDestroy stops the updates and unbinds.
 */
package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import app.image.request.PermissionUtils
import app.location.listener.LocationUpdateListener
import app.location.map.HuaweiMapHelper
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.MapView
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.MarkerOptions
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.location.services.HMSLocationService
import tr.gov.elbedor.namazvaktim.models.Mosque
import unnamed.SettingsDialogClickListener

/**
 * Mosques near the device (initLocationUpdates): the position from HMSLocationService on the map, and the mosques the server
 * knows near it as markers and as a list, nearest first. Without location permission a dialog
 * offers the app settings (request 10) or closes the screen (SettingsDialogClickListener).
 */
class HMSMosquesNearLocationActivity : BaseActivity(), LocationUpdateListener, OnMapReadyCallback {

    /** The permission dialog; SettingsDialogClickListener dismisses it. */
    @JvmField
    var dialog: AlertDialog? = null

    /**
     * Stays null until onMapReady and is set back to null in onDestroy, so moveTo and addMarkers
     * return early outside that window.
     */
    private var map: HuaweiMap? = null
    /**
     * The latest fix. While it is null, no fix has come yet, and onLocationUpdated uses that to
     * detect the first one.
     */
    private var position: Location? = null
    /**
     * Each mosque with its distance in km, nearest first, as load returns them. Empty until a
     * request succeeds; addMarkers always redraws from this list.
     */
    private var mosques: List<Pair<Mosque, Float>> = emptyList()
    private var locationService: HMSLocationService? = null
    private var isServiceBound = false
    /**
     * Set before the request starts, so later fixes do not start a second one. The error branch
     * clears it, so the next fix tries again.
     */
    private var mosquesRequested = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The binder is cast to HMSLocationService.LocalBinder. The activity is passed for
            // both arguments, as it is both a Context and a LocationUpdateListener.
            locationService = (binder as HMSLocationService.LocalBinder).createService(this@HMSMosquesNearLocationActivity, this@HMSMosquesNearLocationActivity)
            locationService?.initLocationUpdates(true, true)
            isServiceBound = true
        }

        // Only the flag is cleared. locationService keeps its value, but every later call to it is
        // guarded by isServiceBound.
        override fun onServiceDisconnected(name: ComponentName?) {
            isServiceBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hms_mosques_near_location)
        val mapView = findViewById<MapView>(R.id.mosquesNearMap)
        // MapView needs its owner's lifecycle forwarded. getMapAsync then calls onMapReady later,
        // once the map can be used.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)

        val serviceIntent = Intent(applicationContext, HMSLocationService::class.java)
        serviceIntent.action = getString(R.string.location_service)
        // The service is bound through the application context, and onDestroy unbinds through the
        // same context. BIND_AUTO_CREATE creates the service if it is not already running.
        applicationContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onMapReady(map: HuaweiMap) {
        this.map = map
        // Covers a fix that arrived before the map did. Markers already loaded are drawn here for
        // the same reason.
        position?.let { moveTo(it) }
        addMarkers()
    }

    /**
     * The first fix centres the map and asks the server for the mosques near it.
     */
    override fun onLocationUpdated(location: Location) {
        // Read before position is overwritten, so only the very first fix moves the camera. Later
        // fixes never recentre it.
        val first = position == null
        position = location
        if (first) moveTo(location)
        if (!mosquesRequested) {
            mosquesRequested = true
            MosquesNearList.showLoading(this)
            // load delivers on the main thread, so both callbacks can touch views directly.
            disposables.add(MosquesNearList.load(location).subscribe({
                mosques = it
                MosquesNearList.show(this, it)
                addMarkers()
            }, {
                // A failed request does not block retries: the next fix starts a new one.
                mosquesRequested = false
                MosquesNearList.showError(this, it)
            }))
        }
    }

    private fun moveTo(location: Location) {
        val map = map ?: return
        HuaweiMapHelper.enableMyLocation(this, map)
        // Zoom level 14 is used every time the camera moves.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 14f))
    }

    private fun addMarkers() {
        val map = map ?: return
        // clear removes every marker before the list is added again, so repeated calls do not
        // leave duplicates.
        map.clear()
        for ((mosque, _) in mosques) {
            // load drops mosques that have no latitude or longitude, so both !! operands are
            // non-null here.
            map.addMarker(MarkerOptions().position(LatLng(mosque.latitude!!, mosque.longitude!!)).title(mosque.name))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 11 is handled here; results for any other code pass through super
        // alone.
        if (requestCode != 11) return
        if (PermissionUtils.hasLocationPermissions(permissions, grantResults)) {
            // If the service is not bound yet, nothing is done, because onServiceConnected starts
            // the updates itself.
            if (isServiceBound) locationService?.initLocationUpdates(true, false)
        } else {
            showPermissionDialog()
        }
    }

    private fun showPermissionDialog() {
        // An open dialog is cancelled first, so repeated denials do not stack dialogs.
        dialog?.takeIf { it.isShowing }?.cancel()
        val dialogView = layoutInflater.inflate(R.layout.dialog_yes_no, findViewById<ViewGroup>(R.id.mosquesNearMain), false)
        dialogView.findViewById<View>(R.id.dialogYesNoLlytTitle).visibility = View.GONE
        dialogView.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage).text = getString(R.string.open_app_settings_for_mosques)
        val yes = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)
        yes.text = getString(R.string.OPEN_SETTINGS)
        // The integer given to SettingsDialogClickListener selects its action: 0 for the yes
        // button, 1 for the no button.
        yes.setOnClickListener(SettingsDialogClickListener(0, this))
        val no = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
        no.text = getString(R.string.CANCEL)
        no.setOnClickListener(SettingsDialogClickListener(1, this))
        // setCancelable(false) means the back key and outside taps do not close the dialog; only
        // its two buttons do.
        dialog = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
            .setView(dialogView)
            .setCancelable(false)
            .create()
        dialog?.show()
    }

    /**
     * Back from the app settings (10) or a granted location-settings resolution (12): updates are
     * asked for again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 10 counts whatever the result code is, since the settings screen is only being
        // returned from. Code 12 counts only with RESULT_OK.
        if ((requestCode == 10 || (requestCode == 12 && resultCode == RESULT_OK)) && isServiceBound) {
            locationService?.initLocationUpdates(true, false)
        }
    }

    override fun onDestroy() {
        if (isServiceBound) {
            // Updates are stopped while the service is still bound. The flag is then cleared, so a
            // second onDestroy pass does not unbind twice.
            locationService?.stopLocationUpdates()
            applicationContext.unbindService(serviceConnection)
            isServiceBound = false
        }
        dialog?.dismiss()
        // Dropping the map makes any late callback skip its map work.
        map = null
        super.onDestroy()
    }
}
