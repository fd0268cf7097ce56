/*
 * Lets the user review, reorder, add and delete saved locations, and choose whether the first one
 * follows the device location. onCreate loads the rows by their order column into LocationsAdapter
 * and sets up drag-and-drop, where the auto-update switch pins the first row. New locations come
 * back from the list or map chooser screens through onActivityResult with request code 1006. They
 * are appended unless an entry with the same city, district and country is already there. The OK
 * button renumbers the rows, deletes those in myLocations, then calls saveLocations, which inserts
 * new rows, updates all rows and stores the switch in namaz_vaktim_pref. Every Rx subscription
 * goes into compositeDisposable, which onDestroy disposes.
 */
package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.room.RoomSQLiteQuery
import androidx.room.RxRoom

import app.alarm.settings.dao.DeleteLocationsCallable
import app.alarm.settings.dao.InsertLocationCallable
import app.alarm.settings.dao.FindLocationCallable
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.LocationListCallable
import app.alarm.settings.dao.UpdateLocationsCallable
import app.locations.edit.LocationsAdapter
import app.location.chooser.LocationChooserBottomSheet
import app.image.request.FinishOnDismissListener
import app.image.request.PermissionUtils

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.huawei.hms.api.HuaweiApiAvailability

import io.reactivex.Single
import app.location.callbacks.LocationCoordinatesMerger
import app.location.callbacks.SaveLocationConsumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Collections

import timber.log.Timber

import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.ResultLocation

/**
 * Implements the chooser sheet's click listener, so the sheet's list and map cards are handled by
 * onLocationChooserClick.
 */
class LocationsEditActivity : BaseActivity(), LocationChooserBottomSheet.LocationChooserClickListener {

    /**
     * Set only when the location list has loaded in onCreate. Reading it before then throws, which
     * is why the switch listener and the OK button check isInitialized.
     */
    private lateinit var locationsEditAdapter: LocationsAdapter
    /**
     * A mutable copy of the loaded rows, handed to the adapter. Drag moves swap entries in this
     * list.
     */
    private lateinit var locationsList: MutableList<MyLocation>
    /**
     * Holds the chooser sheet only while show is being called. It is cleared right afterwards.
     */
    private var chooserSheet: LocationChooserBottomSheet? = null
    /**
     * The open-settings dialog from onRequestPermissionsResult. It is kept so that a second denial
     * cancels the earlier dialog before showing a new one, and so that its buttons can close it.
     */
    private var dialog: AlertDialog? = null
    var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Result of the latest drag check in onMove.
     */
    private var isMoveAllowed = false
    /**
     * Rows to delete when OK is pressed. They are deleted before saveLocations runs.
     */
    val myLocations = ArrayList<MyLocation>()
    /**
     * Alias for the base activity's disposables. Every subscription made here is added to it, so
     * onDestroy can dispose all of them.
     */
    val compositeDisposable get() = disposables

    /**
     * Holds one save run of the rows inserted by saveLocations: the rows (locations), the inserts
     * (items) and how many rows have got their monthly times, zone, place id and alarm row
     * (counter). Each read-back row goes through LocationCoordinatesMerger and SaveLocationConsumer;
     * LocationUpdateAction writes all rows and finishes after the last one.
     */
    class LocationByIdConsumer(val activity: LocationsEditActivity, val items: List<*>, val locations: List<MyLocation>) {
        /**
         * Separate from the local counter in saveLocations, which decides when the final update
         * runs.
         */
        var counter = 0
    }

    /** The rows of the edit list, as the save chain reads them. */
    class State(val myLocations: MutableList<MyLocation>)

    companion object {
        /**
         * Builds State from the adapter's list, so it throws if called before the list has loaded.
         */
        @JvmStatic
        fun getState(activity: LocationsEditActivity) = State(activity.locationsEditAdapter.locations)
    }

    /**
     * Every finish, including those after saving or after a load error, slides the screen out
     * downward.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
    }

    /**
     * Writes the edit list to the database along one of two paths. With no unsaved rows, it only
     * updates all rows, stores the switch and finishes. Otherwise each new row is inserted, each
     * returned id is read back and passed through LocationCoordinatesMerger, and the result
     * replaces its unsaved entry and goes to SaveLocationConsumer. Once as many read-backs have
     * ended as there were inserts, all rows are updated. Example: new rows A and B give two ids;
     * when the second read-back ends, counter reaches 2 and the update runs once.
     */
    @SuppressLint("CheckResult")
    fun saveLocations() {
        // Rows without an id were added in this session and have no database row yet.
        val insertLocations = locationsEditAdapter.locations.filter { location -> location.id == null }
        val callables = ArrayList<Single<Long>>()
        if (insertLocations.isNotEmpty()) {
            for (myLocation: MyLocation in insertLocations) {
                val locationDao = NVDatabase.getInstance().locationDao() as LocationDaoImpl
                val finalLocation = Single.fromCallable(InsertLocationCallable(locationDao, myLocation))
                // Each insert runs on the io scheduler and emits the new row id.
                callables.add(finalLocation.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()))

            }
            // Counts finished read-backs. The lambdas that change it all run on the main thread
            // after observeOn, so the increments do not race.
            var counter = 0

            // Shared by every read-back, so the merger and SaveLocationConsumer work on the same
            // run state.
            val consumer = LocationByIdConsumer(this, callables, insertLocations)
            // merge subscribes to every insert and emits each id as its insert completes, so ids
            // can arrive in completion order rather than list order.
            Single.merge(callables).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        val dao = NVDatabase.getInstance().locationDao() as LocationDaoImpl
                        // A query with one bind argument; the id goes into slot 1, since bind
                        // indexes start at 1.
                        val query = RoomSQLiteQuery.acquire("SELECT * FROM locations WHERE id = ?", 1)
                        query.bindLong(1, it!!.toInt().toLong())
                        // The stored row is read on io, passed through LocationCoordinatesMerger
                        // with the shared consumer, and cast back to MyLocation.
                        Single.fromCallable(FindLocationCallable(dao, query)).map(LocationCoordinatesMerger<Any, Any>(consumer)).map { it as MyLocation }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSuccess { savedLocation ->
                                    // Swap the unsaved entry for the stored one that carries its id
                                    val index = locationsEditAdapter.locations.indexOfFirst { location ->
                                        location.id == null && location.city == savedLocation.city &&
                                                location.district == savedLocation.district &&
                                                location.country == savedLocation.country
                                    }
                                    // Only entries still without an id are matched, so each stored
                                    // row replaces at most one unsaved entry. An index of -1
                                    // leaves the list unchanged.
                                    if (index >= 0) locationsEditAdapter.locations[index] = savedLocation
                                }
                                .doOnEvent(SaveLocationConsumer(consumer))
                                .doOnEvent { _, _ ->
                                    counter++
                                    if (counter == callables.size) {
                                        val locationDao = NVDatabase.getInstance().locationDao() as LocationDaoImpl
                                        // Writes every row in the adapter's list, which by now
                                        // holds the stored entries with their ids and the order
                                        // values set by the OK button.
                                        val callable = Single.fromCallable(
                                                UpdateLocationsCallable(locationDao, locationsEditAdapter.locations))
                                        val singleDisposable = callable.subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe { _, _ ->
                                                    val applicationContext = applicationContext
                                                    // The switch is read when the update completes, so
                                                    // the state at that moment is the one stored.
                                                    val switch: Boolean = findViewById<SwitchMaterial>(
                                                            R.id.itemLocEditSwitchUpdate).isChecked

                                                    // Marks the first row in memory with the switch
                                                    // state.
                                                    locationsEditAdapter.locations[0].isUpdatable = switch
                                                    val sharedPref = applicationContext.getSharedPreferences(
                                                            "namaz_vaktim_pref", Context.MODE_PRIVATE)
                                                    val editor = sharedPref.edit()
                                                    editor.putBoolean("isLocationAlwaysUpToDate", switch)
                                                    // commit writes synchronously, so the value is on
                                                    // disk before this callback returns.
                                                    editor.commit()
                                                    // LocationUpdateAction sets RESULT_OK and finishes once every new row has its times.
                                                }

                                        compositeDisposable.add(singleDisposable)

                                    }
                                }.subscribe { _, _ -> }
                                .let { compositeDisposable.add(it) }
                    }.subscribe()
                    .let { compositeDisposable.add(it) }
        } else {
            // No new rows: a single update of all rows, after which the switch is stored and the
            // screen closes.
            val dao = NVDatabase.getInstance().locationDao() as LocationDaoImpl
            val disposable = Single.fromCallable(UpdateLocationsCallable(dao, locationsEditAdapter.locations))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent { _, _ ->
                        val applicationContext = applicationContext
                        // doOnEvent also runs on error, so the setting is stored and the screen
                        // closes even when the update fails.
                        val switch: Boolean = findViewById<SwitchMaterial>(R.id.itemLocEditSwitchUpdate).isChecked

                        val sharedPref = applicationContext.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                        val editor = sharedPref.edit()
                        editor.putBoolean("isLocationAlwaysUpToDate", switch)
                        editor.commit()
                        // -1 is Activity.RESULT_OK.
                        setResult(-1)
                        finish()
                    }.subscribe()
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Handles two request codes. 1006 comes from the list and map screens started in
     * onLocationChooserClick; 10 repeats the permission check that the switch listener makes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1006 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    Timber.d("onActivityResult: LOCATION_EDIT OK")

                    // The chooser returns its pick as a serialized ResultLocation under
                    // result_location.
                    val resLocation = data?.getSerializableExtra("result_location") as ResultLocation

                    var isChecked = false

                    // Any entry with the same city, district and country counts as a duplicate.
                    // Each match shows a toast and the pick is dropped. Example: if the list holds
                    // X/Y/Z and X/Y/Z is picked again, isChecked becomes true and nothing is
                    // added.
                    locationsEditAdapter.locations.forEach {
                        if (it.city!! == resLocation.location!!.city!! && it.district!! == resLocation.location!!.district!! && it.country!! == resLocation.location!!.country!!) {
                            isChecked = true

                            val msg = getString(R.string.location_already_added)
                            val toast = Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }
                    }

                    if (!isChecked) {
                        // Appended with no id, so saveLocations will insert it.
                        locationsEditAdapter.locations.add(resLocation.location!!)
                        locationsEditAdapter.notifyDataSetChanged()
                    }
                }
                Activity.RESULT_CANCELED -> {
                    Timber.d("onActivityResult: LOCATION_EDIT CANCELED")
                }
            }
        }

        if (requestCode == 10) {
            // Ask for the missing location permissions; store the setting when nothing is missing
            var isGranted = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                val coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                val permissions = ArrayList<String>()
                if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                }
                // Background location is requested only on Android 10 (Q) and above, and only
                // while fine location is denied (checkSelfPermission returns -1 for denied).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && fineLocation < 0
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
                if (permissions.isNotEmpty()) {
                    // Request code 11 sends the answer to onRequestPermissionsResult, which stores
                    // true if access is granted.
                    ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 11)
                    isGranted = false
                }
            }
            // When nothing is missing, or below Android 6 (M) where permissions are granted at
            // install, true is stored at once.
            if (isGranted) {
                val sharedPref = getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.putBoolean("isLocationAlwaysUpToDate", true)
                editor.commit()
            }
        }
    }

    /**
     * Sets up drag reordering and the auto-update switch, then loads the saved rows off the main
     * thread and builds the adapter from them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locations_edit)

        // Rows can be dragged up or down only. The swipe directions are 0, so swiping is off.
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

            // Called for each step of a drag. With the auto-update switch on, the first row is
            // pinned: it cannot move and no row can take its place. Example: with the switch on,
            // dragging row 2 onto row 1 swaps them, but dragging row 1 onto row 0 is refused with
            // a snackbar. True is returned in both cases.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val firstItem = findViewById<RecyclerView>(R.id.bsLocationsEditRvLocations).findViewHolderForAdapterPosition(0)
                val firstItemBg = firstItem?.itemView?.findViewById<AppCompatImageView>(R.id.itemLocEditImgDelete)

                // The first row normally has its delete icon hidden. It is shown here in case that
                // row moves down, and hidden again below if it stays on top.
                firstItemBg?.visibility = View.VISIBLE

                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition

                this@LocationsEditActivity.isMoveAllowed = if (fromPosition == 0) {
                    !findViewById<SwitchMaterial>(R.id.itemLocEditSwitchUpdate).isChecked // Don't move top item
                } else if (toPosition == 0) {
                    !findViewById<SwitchMaterial>(R.id.itemLocEditSwitchUpdate).isChecked // Don't push other item under top
                } else {
                    true // It can be moved if it's not top item
                }

                if (isMoveAllowed) {
                    // The swap happens in locationsList, the list given to the adapter, and
                    // notifyItemMoved then animates the same two positions.
                    Collections.swap(locationsList, fromPosition, toPosition)

                    this@LocationsEditActivity.locationsEditAdapter.notifyItemMoved(fromPosition, toPosition)

                    val newFirstItem = findViewById<RecyclerView>(R.id.bsLocationsEditRvLocations).findViewHolderForAdapterPosition(0)
                    // Whichever row is now first gets its delete icon hidden.
                    newFirstItem?.itemView?.findViewById<AppCompatImageView>(R.id.itemLocEditImgDelete)?.visibility = View.INVISIBLE
                } else {
                    firstItemBg?.visibility = View.INVISIBLE
                    val layout = findViewById<ConstraintLayout>(R.id.bsLocationsEditMainClyt)
                    // The snackbar's message view, the first child of its content layout, gets
                    // white text on the app's standard-text colour as background.
                    val snackbar = Snackbar.make(layout, getString(R.string.cannot_auto_update), Snackbar.LENGTH_SHORT)
                    ((snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView.setTextColor(Color.WHITE)
                    snackbar.view.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.clrStandartText))
                    snackbar.show()
                }

                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)

                // Undoes the dimming from onSelectedChanged when the drag ends.
                viewHolder.itemView.alpha = 1f
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                    viewHolder.itemView.alpha = 0.2f
                }
            }
        })

        itemTouchHelper?.attachToRecyclerView(findViewById<RecyclerView>(R.id.bsLocationsEditRvLocations))

        // The initial state comes from the stored preference, false when absent. It is set before
        // the listener is attached, so it does not trigger a permission request.
        findViewById<SwitchMaterial>(R.id.itemLocEditSwitchUpdate).isChecked =
                getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).getBoolean("isLocationAlwaysUpToDate", false)
        findViewById<AppCompatTextView>(R.id.itemLocEditTvUpdatedLocDescription).text = String.format(
                "%s (%s)", getString(R.string.auto_update),
                getString(if (findViewById<SwitchMaterial>(R.id.itemLocEditSwitchUpdate).isChecked) R.string.open else R.string.close))

        findViewById<SwitchMaterial>(R.id.itemLocEditSwitchUpdate).setOnCheckedChangeListener { _, isChecked ->
            findViewById<AppCompatTextView>(R.id.itemLocEditTvUpdatedLocDescription).text = String.format(
                    "%s (%s)", getString(R.string.auto_update),
                    getString(if (isChecked) R.string.open else R.string.close))

            // The listener can fire before the list has loaded, while the adapter does not exist
            // yet.
            if (this::locationsEditAdapter.isInitialized) {
                // Only the first row carries the switch state.
                locationsEditAdapter.locations[0].isUpdatable = isChecked
                locationsEditAdapter.notifyDataSetChanged()
            }

            // Turning the switch off stores nothing here; false reaches the preference only when
            // saveLocations runs. Turning it on stores true only once every needed permission is
            // granted.
            if (isChecked) {
                // Ask for the missing location permissions; store the setting when nothing is missing
                var isGranted = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    val coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    val permissions = ArrayList<String>()
                    if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                    if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && fineLocation < 0
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    }
                    if (permissions.isNotEmpty()) {
                        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 11)
                        isGranted = false
                    }
                }
                if (isGranted) {
                    val sharedPref = getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                    val editor = sharedPref.edit()
                    editor.putBoolean("isLocationAlwaysUpToDate", true)
                    editor.commit()
                }
            }
        }

        val locationDao = NVDatabase.getInstance().locationDao() as LocationDaoImpl
        // Rows come back sorted by their order column, which holds the positions written on the
        // last save.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0)
        val disposable = Single.fromCallable(LocationListCallable(locationDao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    findViewById<ProgressBar>(R.id.bsLocationsEditProgressBar).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.bsLocationsEditRvLocations).visibility = View.VISIBLE
                }.subscribe { list: List<MyLocation>?, throwable: Throwable? ->

                    if (throwable == null) {
                        list?.let {
                            // A mutable copy, so drag swaps and additions do not touch the list
                            // that the query returned.
                            locationsList = it.toMutableList()

                            // With the switch on, the first loaded row is marked updatable.
                            if (findViewById<SwitchMaterial>(R.id.itemLocEditSwitchUpdate).isChecked) locationsList[0].isUpdatable = true

                            locationsEditAdapter = LocationsAdapter(this, locationsList)

                            findViewById<RecyclerView>(R.id.bsLocationsEditRvLocations).adapter = locationsEditAdapter
                        }

                    } else {
                        // A failed load shows an error and closes the screen.
                        val toast = Toast.makeText(this, getString(R.string.an_error_occured), Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()

                        finish()
                    }
                }

        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        // Disposing stops running load or save callbacks from touching views after the activity is
        // gone.
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()

        super.onDestroy()
    }

    /**
     * Called by the chooser sheet for its list and map cards. Both start a screen for request code
     * 1006 and flag it with is_from_add_location_edit.
     */
    override fun onLocationChooserClick(view: View) {
        when (view.id) {
            R.id.bsLocationChooserCvList -> {
                val intent = Intent(applicationContext, LocationFromListActivity::class.java)
                intent.putExtra("is_from_add_location_edit", true)

                startActivityForResult(intent, 1006)

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            R.id.bsLocationChooserCvMap -> {
                var intent: Intent? = null

                // Huawei Mobile Services is preferred when present.
                if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == com.huawei.hms.api.ConnectionResult.SUCCESS) {
                    intent = Intent(applicationContext, HMSLocationFromMapActivity::class.java)
                } else {
                    // Fall back to Google Play services; offer the resolution dialog when it can help
                    val googleApiAvailability = GoogleApiAvailability.getInstance()
                    val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
                    var isAvailable = true
                    // Any other code means Google Play services is unusable. The map screen is
                    // not started, and only a user-resolvable code gets the dialog.
                    if (resultCode != com.google.android.gms.common.ConnectionResult.SUCCESS) {
                        isAvailable = false
                        if (googleApiAvailability.isUserResolvableError(resultCode)) {
                            // 2404 is the request code for the resolution. The dialog cannot be
                            // cancelled, and its dismissal is handled by FinishOnDismissListener.
                            val errorDialog = googleApiAvailability.getErrorDialog(this, resultCode, 2404, null)
                            errorDialog.setCancelable(false)
                            errorDialog.setOnDismissListener(FinishOnDismissListener(this))
                            if (!errorDialog.isShowing) errorDialog.show()
                        }
                    }
                    if (isAvailable) {
                        intent = Intent(applicationContext, GMSLocationFromMapActivity::class.java)
                    }
                }

                // intent stays null when Google Play services is unusable, so nothing is started.
                if (intent != null) {
                    intent.putExtra("is_from_add_location_edit", true)

                    startActivityForResult(intent, 1006)

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }
        }
    }

    /**
     * Click handler for the edit screen's add, close and OK buttons.
     */
    fun onLocationsEditClick(view: View) {

        when (view.id) {
            R.id.bsLocationsEditBtnAddLocation -> {
                chooserSheet = LocationChooserBottomSheet()
                chooserSheet!!.isCancelable = true
                chooserSheet!!.show(supportFragmentManager, chooserSheet!!.tag)
                // The reference is dropped right after show; clicks reach onLocationChooserClick
                // through the listener interface.
                chooserSheet = null
            }
            R.id.bsLocationsEditImgCloseBtn -> {
                finish()
            }
            R.id.bsLocationsEditImgOkBtn -> {
                // Nothing to save until the list has loaded.
                if (!this::locationsEditAdapter.isInitialized) return
                // Delete the removed locations first, then save the rest
                findViewById<LinearLayoutCompat>(R.id.bsLocationsEditLlytLoading).visibility = View.VISIBLE

                // Positions become the stored order: a list [A, B, C] gets order 0, 1, 2, and
                // onCreate loads the rows back in that order.
                locationsEditAdapter.locations.forEachIndexed { index, location -> location.order = index }

                // Deletion completes before saveLocations starts. The subscriber calls
                // saveLocations whether the delete succeeds or fails.
                if (myLocations.size > 0) {
                    val locationDao = NVDatabase.getInstance().locationDao() as LocationDaoImpl
                    val disposable = Single.fromCallable(DeleteLocationsCallable(locationDao, myLocations))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { _, _ ->
                                saveLocations()
                            }
                    compositeDisposable.add(disposable)
                } else {
                    saveLocations()
                }
            }
        }
    }

    /**
     * Handles the answer to the code 11 request made by the switch listener or by
     * onActivityResult.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            11 -> {
                // The switch is already on, so its listener does not fire again: true is stored
                // here.
                if (PermissionUtils.hasLocationPermissions(permissions as Array<String>, grantResults)) {
                    findViewById<SwitchMaterial>(R.id.itemLocEditSwitchUpdate).isChecked = true
                    getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).edit().putBoolean("isLocationAlwaysUpToDate", true).commit()
                } else {

                    // shouldShowRequestPermissionRationale is true after a plain denial, so the
                    // switch just turns off. Its listener then clears the first row's flag and
                    // stores nothing.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        findViewById<SwitchMaterial>(R.id.itemLocEditSwitchUpdate).isChecked = false
                    } else {
                        // Otherwise the system will not show the request again, so the user is
                        // sent to the app's settings page. Any dialog still open is cancelled
                        // first so only one is shown.
                        // The switch goes off until permission is given.
                        findViewById<SwitchMaterial>(R.id.itemLocEditSwitchUpdate).isChecked = false
                        if (dialog?.isShowing == true) dialog?.cancel()

                        // Inflated with attachToRoot false, so the view is handed to the dialog
                        // and not added to the screen.
                        val dialogView = layoutInflater.inflate(
                                R.layout.dialog_yes_no, findViewById<ConstraintLayout>(R.id.currentLocationMain), false)

                        dialogView.findViewById<LinearLayoutCompat>(R.id.dialogYesNoLlytTitle).visibility = View.GONE

                        val message = dialogView.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage)
                        val btnNo = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
                        val btnYes = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)

                        message.text = getString(R.string.auto_location_update_message)

                        btnYes.text = getString(R.string.OPEN_SETTINGS)
                        // Opens this app's details page in the system settings as a new task.
                        btnYes.setOnClickListener {
                            dialog?.cancel()

                            Intent().also {
                                it.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                it.data = Uri.fromParts("package", packageName, null)
                                it.addCategory(Intent.CATEGORY_DEFAULT)
                                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(it)
                            }
                        }

                        btnNo.text = getString(R.string.CANCEL)
                        btnNo.setOnClickListener {
                            dialog?.cancel()
                        }

                        // setCancelable(false) means back and outside taps do not close the
                        // dialog; only its two buttons do.
                        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)

                        builder.setView(dialogView)
                        builder.setCancelable(false)

                        dialog = builder.create()

                        dialog?.show()

                    }
                }
            }
        }
    }

}
