package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.app.Service
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.TooltipCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.huawei.hms.api.HuaweiApiAvailability
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit
import jp.wasabeef.blurry.Blurry
import kotlinx.android.synthetic.main.activity_main.*
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import alarmsettings.ui.SetAlarmBottomSheet
import app.alarm.SilentModeScheduler
import tr.gov.elbedor.namazvaktim.futures.apps.ui.activities.AppsActivity
import tr.gov.elbedor.namazvaktim.futures.browsers.ui.activities.BrowserActivity
import tr.gov.elbedor.namazvaktim.futures.compass.ui.activities.CompassActivity
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import app.location.listener.LocationUpdateListener
import tr.gov.elbedor.namazvaktim.futures.location.services.GMSLocationService
import tr.gov.elbedor.namazvaktim.futures.location.services.HMSLocationService
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSMosquesNearLocationActivity
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSMosquesNearLocationActivity
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationsEditActivity
import app.location.chooser.LocationChooserBottomSheet
import app.location.map.GoogleMapHelper
import ui.adapter.PagerFragmentAdapter
import app.prayertimes.fragments.LocationFragment
import app.prayertimes.fragments.MonthlyPrayerTimesSheet
import app.showcase.MainShowcases
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import app.prayer.calc.getPrayerBackground
import tr.gov.elbedor.namazvaktim.futures.menu.ui.activities.MenuActivity
import tr.gov.elbedor.namazvaktim.futures.quick_prayer_times.ui.activities.QuickPrayerTimesActivity
import tr.gov.elbedor.namazvaktim.futures.settings.ui.activities.SettingsActivity
import tr.gov.elbedor.namazvaktim.models.Address
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.ResultLocationDailyPrayerTime
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent
import app.alarm.AlarmScheduler
import tr.gov.elbedor.namazvaktim.services.UpdatePrayerTimesService
import app.image.request.FinishAffinityListener
import app.image.request.FinishOnDismissListener
import tr.gov.elbedor.namazvaktim.utils.GlideApp
import app.image.request.PermissionUtils
import app.image.request.RxBus
import app.network.api.HuaweiGeocodeService
import app.main.location.AppBarIconEndCallback
import app.main.location.AppBarIconStartCallback
import app.main.location.AppBarOffsetListener
import app.main.location.GmsLocationServiceConnection
import app.main.location.HmsLocationServiceConnection
import app.main.location.ResultAddCallback
import app.main.location.ResultLocationCollector
import app.main.location.SettingsLoadedConsumer
import app.prayer.calc.getCurrentPrayer
import app.prayer.calc.getRemainingPeriod
import app.prayer.calc.getRemainingTimeText
import kotlin.jvm.internal.Ref

/**
 * The three interfaces bring in onLocationUpdated for geocoding a fix, onLocationChooserClick for
 * the add-location sheet, and the pager callbacks, of which only onPageSelected does any work.
 */
class MainActivity : BaseActivity(),
    LocationUpdateListener,
    LocationChooserBottomSheet.LocationChooserClickListener,
    ViewPager.OnPageChangeListener {

    /**
     * Pages are read back by position and cast to LocationFragment in updateLocationPage, so each
     * page must be a LocationFragment or the tick throws and the clock stops.
     */
    lateinit var locationsAdapter: PagerFragmentAdapter

    var isAppBarCollapsed: Boolean = false

    /**
     * animatableCtoR is set in setupAppBarAnimation from the drawable of mainImgAppBarBg; like
     * every lateinit field here, each of these throws if read before it is assigned.
     */
    lateinit var animatableCtoR: Animatable2Compat
    lateinit var animatableRtoC: Animatable2Compat
    lateinit var callbackCtoR: Animatable2Compat.AnimationCallback
    lateinit var callbackRtoC: Animatable2Compat.AnimationCallback

    /**
     * Page index the clock last drew. updateLocationPage compares it with its position argument to
     * pick between setCurrentText, which swaps the countdown without animation, and setText, which
     * plays the switcher's animation; onResume restarts the clock at this index.
     */
    var currentPosition: Int = 0

    /**
     * Set by a tick that finds the Isha period and reset by onPageSelected; a Night tick reads it
     * to decide whether tomorrow's times replace today's.
     */
    var ishaReached: Boolean = false

    /**
     * When true, the next tick redraws the background, the row highlight, the title and the
     * remaining-time label, and the tick clears it at its end. onPageSelected and a change of
     * prayer period set it.
     */
    var needsRefresh: Boolean = false

    /**
     * Current time in the selected location's zone, reassigned at the start of every tick.
     */
    lateinit var currentDateForRemainingTime: DateTime

    /**
     * Compared with the reverse-geocoded address. Until it is initialized, updateLocationsIfChanged
     * does nothing.
     */
    lateinit var firstLocation: ResultLocationDailyPrayerTime

    /**
     * The location the clock shows. updateLocationPage replaces it from resultLocations only when
     * it is already initialized, so it must be assigned once before any clock can start; the date
     * taps, the alarm sheet and the settings reload check the same condition.
     */
    lateinit var selectedLocation: ResultLocationDailyPrayerTime

    /**
     * One entry per saved location, in the order the location query returns them, since concatMap
     * keeps that order; the pager position is used as the index into it.
     */
    lateinit var resultLocations: ArrayList<ResultLocationDailyPrayerTime>

    /**
     * Built on the first tick that finds it unset and then reused for every countdown.
     */
    lateinit var formatter: PeriodFormatter

    /**
     * Chosen in onCreate: the Huawei connection when HMS is available, the Google one when Play
     * services are, and otherwise left null.
     */
    var locationServiceConnection: ServiceConnection? = null

    lateinit var userSettings: UserSettings

    /**
     * Kept apart from both composite disposables, so clearing them in onPause or a reload leaves
     * this RxBus subscription alive; only onDestroy disposes it.
     */
    var prayerTimesUpdateSubscription: Disposable? = null

    var serviceIntent: Intent? = null

    /**
     * Read only after checking this::locationService.isInitialized and isServiceBound;
     * connectToGetFinalLocation and stopLocationService cast it to HMSLocationService or
     * GMSLocationService by the same platform check, so the stored object must match the platform
     * in use or the cast throws.
     */
    lateinit var locationService: Service

    lateinit var locationManager: LocationManager

    var isServiceBound: Boolean = false

    /**
     * Holds at most one prompt; showAskForDoNotDisturb cancels a showing one before building the
     * next.
     */
    var doNotDisturbDialog: AlertDialog? = null

    /**
     * Each sheet is stored only while show() is called and is set back to null right after, so
     * these fields hold nothing between taps; the fragment manager keeps the shown sheet.
     */
    var locationBottomSheet: LocationChooserBottomSheet? = null
    var monthlyPrayerTimesSheet: MonthlyPrayerTimesSheet? = null
    var setAlarmBottomSheet: SetAlarmBottomSheet? = null

    /**
     * Holds the clock's interval subscription, apart from the base class's disposables that hold
     * the database loads, so a page switch can stop the clock with clear() without ending a reload
     * in flight.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * Prayer period seen by the last tick, starting at FAJR; the first tick in any other period
     * counts as a change and sets needsRefresh. tappedPrayerTime holds the row picked for the
     * alarm sheet.
     */
    var prayerButtonCurrentActive = PrayerTimeEnum.FAJR
    var tappedPrayerTime = prayerButtonCurrentActive

    /**
     * Prints three lines: day of month without padding, the month name in full in the default
     * locale, then the four-digit year.
     */
    var dateFormatter: DateTimeFormatter = DateTimeFormat.forPattern("d\nMMMM\nyyyy")

    /**
     * 24-hour hours and minutes, both padded to two digits, for the header clock.
     */
    var clockFormatter: DateTimeFormatter = DateTimeFormat.forPattern("HH:mm")

    /**
     * Registered with LocationManager in onResume and removed in onPause, so this listener
     * receives fixes only between those two calls.
     */
    val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            onLocationUpdated(location)
        }

        override fun onProviderDisabled(provider: String) {
            n0.log.Logger.verbose("onProviderDisabled: $provider")

            // A disabled provider also stops the bound location service's updates, not only this
            // listener's.
            stopLocationService()
        }

        override fun onProviderEnabled(provider: String) {
            n0.log.Logger.verbose("onProviderEnabled: $provider")

            // Restarting needs the user's opt-in, the same isLocationAlwaysUpToDate flag that
            // onResume reads and onRequestPermissionsResult writes.
            if (applicationContext.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).getBoolean(
                    "isLocationAlwaysUpToDate",
                    false
                )
            ) {
                connectToGetFinalLocation()
            }
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }
    }

    /**
     * Request codes matched in onActivityResult; the location permission request uses the literal
     * 11 instead, matched in onRequestPermissionsResult.
     */
    companion object {
        const val MENU_REQUEST = 15
        const val LOCATION_EDIT = 1005
        const val SETTINGS = 2007
        const val BATTERY_OPTIMIZATIONS = 1000
        const val DO_NOT_DISTURB_ACCESS = 1002
    }

    // The helpers in app.main.location reach this activity and its adapter's state through these
    val activity: MainActivity get() = this
    val hasLocationsAdapter: Boolean get() = this::locationsAdapter.isInitialized

    override fun onCreate(savedInstance: Bundle?) {
        n0.log.Logger.error("onCreate")
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_main)

        // The event reloads the pages only when it carries isUpdate and the BubbleShowCasePrefs
        // file already holds an ALARMS key; otherwise it is only logged.
        prayerTimesUpdateSubscription = RxBus.observe(RxEvent.EventUpdatePrayerTimes::class.java)
            .subscribe {
                n0.log.Logger.verbose("RxBus listened EventUpdatePrayerTimes(%s))", it.isUpdate.toString())

                if (getSharedPreferences("BubbleShowCasePrefs", Context.MODE_PRIVATE).contains("ALARMS")
                    && it.isUpdate
                ) {
                    this.prepareForCurrentPagerFragments()
                }
            }

        // Huawei services are checked first, so on a device offering both, the Huawei path wins;
        // each platform branch in this class follows the same order.
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == ConnectionResult.SUCCESS) {
            locationServiceConnection = HmsLocationServiceConnection(this)
        } else {
            val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability
                .getInstance()

            val status: Int = googleApiAvailability
                .isGooglePlayServicesAvailable(this)

            if (status == ConnectionResult.SUCCESS) {
                locationServiceConnection = GmsLocationServiceConnection(this)
            } else {
                // An error the user can't resolve shows nothing and leaves
                // locationServiceConnection null. A resolvable one shows a dialog that can't be
                // cancelled, and its dismissal is handed to FinishOnDismissListener with this
                // activity.
                if (googleApiAvailability.isUserResolvableError(status)) {
                    val errorDialog: Dialog = googleApiAvailability.getErrorDialog(
                        this,
                        status,
                        2404,
                        null
                    )!!
                    errorDialog.setCancelable(false)
                    errorDialog.setOnDismissListener(FinishOnDismissListener(this))

                    if (!errorDialog.isShowing) {
                        errorDialog.show()
                    }
                }
            }
        }

        // Long-press tooltips for the three header buttons.
        TooltipCompat.setTooltipText(mainRlytAddLocationBtn, getString(R.string.tooltip_add_location))

        TooltipCompat.setTooltipText(mainRlytKaabaBtn, getString(R.string.tooltip_compass))

        TooltipCompat.setTooltipText(mainRlytMosqueLocationsBtn, getString(R.string.tooltip_find_mosque))

        // Both callbacks must be assigned before setupAppBarAnimation, which registers callbackCtoR.
        // Otherwise the lateinit read throws.
        this.callbackCtoR = AppBarIconStartCallback(this)
        this.callbackRtoC = AppBarIconEndCallback(this)
        this.setupAppBarAnimation()
        mainAppbar.addOnOffsetChangedListener(
            AppBarOffsetListener(this)
        )

        // Each TextSwitcher needs a factory for its two child views before setText can swap them;
        // setText then plays R.anim.out on the old text and R.anim.text_in on the new one, while
        // setCurrentText swaps with no animation.
        mainTvLocationTitle.setFactory {
            AppCompatTextView(this)
        }
        mainTvLocationTitle.setInAnimation(
            baseContext,
            R.anim.text_in
        )
        mainTvLocationTitle.setOutAnimation(
            baseContext,
            R.anim.out
        )

        mainTvLocationRemainingTimeStr.setFactory {
            AppCompatTextView(this)
        }
        mainTvLocationRemainingTimeStr.setInAnimation(
            baseContext,
            R.anim.text_in
        )
        mainTvLocationRemainingTimeStr.setOutAnimation(
            baseContext,
            R.anim.out
        )

        mainTvLocationRemainingTime.setFactory {
            AppCompatTextView(this)
        }
        mainTvLocationRemainingTime.setInAnimation(
            baseContext,
            R.anim.text_in
        )
        mainTvLocationRemainingTime.setOutAnimation(
            baseContext,
            R.anim.out
        )

        // First load of the pages; the clock starts later, from onResume or onPageSelected, once
        // selectedLocation is set.
        this.prepareForCurrentPagerFragments()
    }

    /**
     * Loads the saved locations with today's and tomorrow's prayer times and binds the update service.
     */
    fun prepareForCurrentPagerFragments() {
        // Stops any running clock first, since resultLocations is replaced next and a tick would
        // index into the new, still empty list.
        compositeDisposable.clear()
        // Filled while the per-location queries return; the subscribe block compares its size with
        // locationCount to tell when the last location is in.
        resultLocations = ArrayList()
        // Captured by the lambdas below and set when the location list arrives, before any
        // per-location result.
        var locationCount = 0
        // Added to the base class's disposables, which onPause clears, so a pause during loading
        // abandons the load and leaves resultLocations partial until the next call.
        disposables.add(
            NVDatabase
                .getInstance()
                .locationDao()
                .getLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .doOnComplete {
                    // Sits ahead of flatMapIterable, so it binds UpdatePrayerTimesService when the
                    // location query completes, whether or not the per-location prayer times have
                    // loaded yet. Binding goes through the application context with the shared
                    // BaseActivity.serviceConnection.
                    val intent = Intent(applicationContext, UpdatePrayerTimesService::class.java)

                    applicationContext.bindService(
                        intent,
                        BaseActivity.serviceConnection,
                        Context.BIND_AUTO_CREATE
                    )
                }
                .flatMapIterable { locations ->
                    locationCount = locations.size
                    // Emits the saved locations one by one, so concatMap runs a query per location
                    // in list order and waits for each before starting the next.
                    locations
                }
                .concatMap { myLocation: MyLocation ->
                    n0.log.Logger.verbose("getCurrentAndTomorrowPrayerTimes for %s", myLocation.district)

                    // A null id or time zone throws inside the stream, which reaches the error
                    // handler and shows the dialog that can't be cancelled.
                    val locationId: Int = myLocation.id!!.toInt()
                    val timeZone: String = myLocation.timeZone!!

                    // Both bounds are midnight in the location's own zone, not the device's, so a
                    // location three hours ahead of the phone gets its own calendar day.
                    val currentDate: DateTime = DateTime.now(DateTimeZone.forID(timeZone))
                        .withTime(0, 0, 0, 0)
                    val tomorrow: DateTime = DateTime.now(DateTimeZone.forID(timeZone))
                        .plusDays(1)
                        .withTime(0, 0, 0, 0)

                    // filter passes a location only when the query returns exactly two rows; for
                    // any other location, map and the subscribe block below never run, so it adds
                    // nothing toward locationCount.
                    NVDatabase
                        .getInstance()
                        .prayerTimeDao()
                        .getCurrentAndTomorrowPrayerTimes(currentDate.millis, tomorrow.millis, locationId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .toObservable()
                        .filter { it.size == 2 }
                        .map(ResultLocationCollector(this@MainActivity, myLocation))
                }
                .subscribe({
                    n0.log.Logger.verbose("subscribe")

                    // The settings load once, when resultLocations has reached locationCount; with
                    // three saved locations that happens only when the list holds three entries.
                    if (locationCount == resultLocations.size) {
                        NVDatabase
                            .getInstance()
                            .userSettingsDao()
                            .settings
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnEvent(SettingsLoadedConsumer(this@MainActivity))
                            .subscribe({}, { n0.log.Logger.logThrowable(it) })
                    }
                }, {
                    // Any failure in the chain ends the load and shows a dialog that can't be
                    // cancelled; its OK button goes to FinishAffinityListener with the message and
                    // this activity.
                    n0.log.Logger.logThrowable(it)

                    val message: String = getString(R.string.an_error_occured)
                    AlertDialog.Builder(this, R.style.AlertDialogStyle)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(R.string.OK, FinishAffinityListener(message, this))
                        .setCancelable(false)
                        .show()
                })
        )
    }

    /**
     * Sets the background image for the current prayer time, or the default colour when there is none.
     */
    fun updateBackground(location: ResultLocationDailyPrayerTime) {
        // getPrayerBackground is called with the current day's times, userSettings and the zone;
        // an empty result means no image, so the frame gets the default colour and the image view
        // is cleared. userSettings must be loaded first, or the lateinit read throws.
        if (getPrayerBackground(
                location.currentDayPrayerTime!!,
                userSettings,
                location.location!!.timeZone!!
            ).isEmpty()
        ) {
            mainFrameLayout.setBackgroundColor(
                ContextCompat.getColor(applicationContext, R.color.clrDefaultBG)
            )
            mainImgBackground.setImageResource(0)
            mainImgBackground.setImageDrawable(null)
        } else {
            // White frame behind the Glide image; the same background is looked up a second time
            // for the load.
            mainFrameLayout.setBackgroundColor(Color.WHITE)
            GlideApp.with(applicationContext)
                .load(
                    getPrayerBackground(
                        location.currentDayPrayerTime!!,
                        userSettings,
                        location.location!!.timeZone!!
                    )
                )
                .into(mainImgBackground)
        }
    }

    /**
     * Missing address parts stay null, and updateLocationsIfChanged then leaves the pages unchanged.
     */
    override fun onLocationUpdated(location: Location) {
        // Filled only by the Google branch below; the Huawei branch passes its values through refs
        // instead.
        var district: String? = null
        var city: String? = null
        var country: String? = null

        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // Request body for the Huawei reverse-geocode call: a location object with lat and
            // lng, plus language, political view and POI flags.
            val coordinate = JsonObject()
            coordinate.addProperty("lat", location.latitude)
            coordinate.addProperty("lng", location.longitude)

            val request = JsonObject()
            request.add("location", coordinate)
            request.addProperty("language", "tr")
            request.addProperty("politicalView", "CN")
            request.addProperty("returnPoi", false)

            // Holders shared by the three stage objects below, so values pass between stages
            // without fields on this activity. doOnSubscribe clears them first, doOnNext parses
            // the reply before observeOn moves the stream to the main thread, and doOnComplete
            // runs AddressUpdater on the main thread with the fix and this activity.
            val adminArea = Ref.ObjectRef<String?>()
            val countryRef = Ref.ObjectRef<String?>()
            val subLocality = Ref.ObjectRef<String?>()
            val address = Ref.ObjectRef<Address?>()
            // The same Site API call as the map screen's; AddressParser reads the raw reply.
            this.disposables.add(HuaweiGeocodeService.service
                .reverseGeocode(request)
                .doOnNext(AddressParser(adminArea, countryRef, subLocality))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ClearRefsConsumer(adminArea, countryRef, address))
                .doOnComplete(AddressUpdater(adminArea, countryRef, address, subLocality, location, this))
                .subscribe({
                    n0.log.Logger.verbose("reverseGeocode: %s, %s, %s", district, city, country)
                }, {
                    n0.log.Logger.logThrowable(it)
                })
            )
        } else {
            val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability
                .getInstance()

            val status: Int = googleApiAvailability
                .isGooglePlayServicesAvailable(this)

            if (status == ConnectionResult.SUCCESS) {
                // Looks up the address on the calling thread and hands all three parts to
                // updateLocationsIfChanged; a null address leaves them null.
                val address: Address? =
                    GoogleMapHelper.getAddress(this, location.latitude, location.longitude)

                if (address != null) {
                    district = address.district
                    city = address.city
                    country = address.country
                }

                this.updateLocationsIfChanged(
                    district,
                    city,
                    country,
                    location
                )

            } else {
                // Same handling as in onCreate: a resolvable error shows the dialog, any other
                // leaves the fix unused.
                if (googleApiAvailability.isUserResolvableError(status)) {
                    val errorDialog: Dialog = googleApiAvailability.getErrorDialog(
                        this,
                        status,
                        2404,
                        null
                    )!!
                    errorDialog.setCancelable(false)
                    errorDialog.setOnDismissListener(FinishOnDismissListener(this))

                    if (!errorDialog.isShowing) {
                        errorDialog.show()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        n0.log.Logger.error("onResume")

        // Re-enables the menu button that onMainClick disables while the menu opens.
        mainRlytMenuBtn.isEnabled = true

        val isPermitted: Boolean
        // Before Android M, location permissions are granted at install time, so they count as
        // permitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val finePermission: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)

            val coarsePermission: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)

            val permissions: ArrayList<String> = ArrayList()

            // Any value other than PERMISSION_GRANTED adds the permission to the missing list.
            if (finePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (coarsePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            // Background location joins the list only when fine location is also missing, a
            // negative result meaning denied; with fine granted and background denied, the list
            // stays empty and the check passes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && finePermission < 0 && ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }

            // Missing permissions only block the updates here; this method requests nothing.
            isPermitted = permissions.isEmpty()
        } else {
            isPermitted = true
        }

        if (isPermitted) {
            // Updates start only if the user opted in through the isLocationAlwaysUpToDate
            // preference.
            if (getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).getBoolean(
                    "isLocationAlwaysUpToDate",
                    false
                )
            ) {
                if (!this::locationManager.isInitialized) {
                    locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                }

                // getBestProvider with enabledOnly true returns an enabled provider matching fine
                // accuracy, or null when none is enabled, in which case no updates are requested.
                val criteria = Criteria()
                criteria.accuracy = Criteria.ACCURACY_FINE

                val bestProvider: String? = locationManager.getBestProvider(criteria, true)
                if (bestProvider != null) {
                    // Zero time and distance thresholds deliver every fix; onPause removes the
                    // listener, so each resume leaves it registered once.
                    locationManager.requestLocationUpdates(bestProvider, 0L, 0.0f, locationListener)
                }
            }
        }

        // Restarts the clock that onPause stopped, on the page last shown.
        this.updateLocationPage(currentPosition)

        // Reschedules alarms for all locations on every resume.
        AlarmScheduler.scheduleAllLocations()
    }

    /**
     * Starts the one-second clock that refreshes the header, the remaining time and the selected page.
     */
    fun updateLocationPage(position: Int) {
        // Local to this call, so the analytics event below is logged once per clock start, not
        // once per tick.
        var isFirstTick = true
        if (this::resultLocations.isInitialized) {
            // No clock starts until the list is loaded and non-empty and selectedLocation has been
            // set once.
            if (resultLocations.isNotEmpty() && this::selectedLocation.isInitialized) {
                // A position past the end of resultLocations throws here, outside the stream, so
                // callers must pass the index of a loaded page.
                selectedLocation = resultLocations[position]

                // Ticks at once and then every second; observeOn moves each tick to the main
                // thread because the map step writes views. Any exception in a tick ends the
                // stream, and the clock stays stopped until this method is called again.
                this.compositeDisposable.add(Observable.interval(0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        // Reassigned on each tick so the header and countdown follow the selected
                        // location's zone.
                        this.currentDateForRemainingTime =
                            DateTime()
                                .withZone(DateTimeZone.forID(selectedLocation.location!!.timeZone))

                        if (isFirstTick) {
                            // The FirebaseAnalytics instance is cached on NVApp and created only
                            // when none is stored yet.
                            var analytics: FirebaseAnalytics? = NVApp.analytics
                            if (analytics == null) {
                                analytics = Firebase.analytics
                                NVApp.analytics = analytics
                            }

                            val bundle = Bundle()
                            bundle.putString("deneme", "sample")
                            analytics.logEvent("daylight_issue", bundle)

                            isFirstTick = false
                        }

                        mainTvLocationDate.text = this.dateFormatter.print(currentDateForRemainingTime)

                        // The short Hijri date splits on dots into day, month number and year; a
                        // month part of 9 reads index 8 of the month array, and a part that is not
                        // a number or has no array entry throws and ends the clock.
                        val data: List<String> = selectedLocation
                            .currentDayPrayerTime!!
                            .hijriDateShortStr!!
                            .split(".")

                        // Turkish month names for TR, English names for every other language.
                        val month: String = if (BaseActivity.currentLanguage == LanguageEnum.TR) {
                            resources
                                .getStringArray(R.array.HijriMonthsTR)[data[1].toInt() - 1].toString()
                        } else {
                            resources
                                .getStringArray(R.array.HijriMonthsEN)[data[1].toInt() - 1].toString()
                        }

                        // Three lines, day, month name and year, matching the layout of the
                        // Gregorian date.
                        mainTvLocationHijriDate.text = String
                            .format(
                                Locale("tr", "TR"),
                                "%s\n%s\n%s",
                                data[0],
                                month,
                                data[2]
                            )

                        mainTvLocationTime.text = this.clockFormatter.print(currentDateForRemainingTime)

                        mainTvLocalTime.visibility = View.VISIBLE
                        // The period is worked out again each tick from the current day's times in
                        // the location's zone.
                        val prayerTimeEnum: PrayerTimeEnum = getCurrentPrayer(
                            
                                selectedLocation.currentDayPrayerTime!!,
                                selectedLocation.location!!.timeZone!!
                            )

                        // A change of prayer period sets needsRefresh. The heavier refresh below
                        // then runs only on such ticks, and on the first tick after a page switch.
                        if (prayerButtonCurrentActive != prayerTimeEnum) {
                            needsRefresh = true
                            prayerButtonCurrentActive = prayerTimeEnum
                        }

                        if (needsRefresh) {
                            // Background and row highlight use the period just stored in
                            // prayerButtonCurrentActive.
                            updateBackground(selectedLocation)

                            (locationsAdapter.getItem(position) as LocationFragment)
                                .highlightPrayerTime(
                                    prayerButtonCurrentActive
                                )
                        }

                        // After Isha the Fajr row shows tomorrow's time; at night the day moves on to tomorrow's times.
                        if (prayerTimeEnum == PrayerTimeEnum.ISHA) {
                            ishaReached = true

                            if (needsRefresh) {
                                // The fragment is looked up again by position from the adapter.
                                val fragment: LocationFragment = (locationsAdapter.getItem(position) as LocationFragment)

                                val tomorrowFajr: DateTime = selectedLocation.tomorrowPrayerTime!!.fajrTime!!

                                // Tomorrow's Fajr is printed in the fragment's own zone with its
                                // time formatter; when the page's view is not created, view is
                                // null and nothing is set.
                                fragment.view?.findViewById<AppCompatTextView>(R.id.tvFajr)
                                    ?.setText(
                                        fragment.timeFormatter
                                            .print(
                                                tomorrowFajr
                                                    .withZone(fragment.timeZone)
                                            )
                                    )
                            }
                        } else if (prayerTimeEnum == PrayerTimeEnum.NIGHT) {
                            if (needsRefresh) {
                                // Tomorrow's times replace today's only if Isha was seen while
                                // this page was shown. A clock that starts during Night
                                // without passing Isha keeps the current day's times.
                                if (ishaReached) {
                                    // Example: a clock running through Isha sets ishaReached, and
                                    // the first Night tick then copies tomorrow's times into
                                    // currentDayPrayerTime; from then on both fields hold the same
                                    // day until the pages are reloaded.
                                    selectedLocation.currentDayPrayerTime = selectedLocation.tomorrowPrayerTime!!
                                }

                                (locationsAdapter.getItem(position) as LocationFragment)
                                    .updateLocation(
                                        selectedLocation
                                    )
                            }
                        }

                        // With printZeroAlways and two minimum digits, a remaining period of 1
                        // hour, 5 minutes and 9 seconds prints as 01:05:09, and zero fields still
                        // print as 00.
                        if (!this::formatter.isInitialized) {
                            formatter = PeriodFormatterBuilder()
                                .printZeroAlways()
                                .minimumPrintedDigits(2)
                                .appendHours()
                                .appendSeparator(":")
                                .appendMinutes()
                                .appendSeparator(":")
                                .appendSeconds()
                                .toFormatter()
                        }

                        if (needsRefresh) {
                            // Title and remaining-time label change only on refresh ticks, so
                            // their switcher animations don't replay every second.
                            mainTvLocationTitle.setText(selectedLocation.location!!.district)

                            mainTvLocationRemainingTimeStr.setText(
                                getRemainingTimeText(
                                    
                                        baseContext,
                                        selectedLocation.currentDayPrayerTime!!,
                                        selectedLocation.location!!.timeZone!!
                                    )
                            )
                        }

                        // On the page already drawn, setCurrentText swaps the countdown without
                        // animation each second; when position differs, setText animates the
                        // change once and currentPosition is updated, so later ticks take the
                        // first branch.
                        if (currentPosition == position) {
                            if (this::currentDateForRemainingTime.isInitialized) {
                                mainTvLocationRemainingTime.setCurrentText(
                                    formatter
                                        .print(
                                            getRemainingPeriod(
                                                
                                                    selectedLocation.currentDayPrayerTime!!,
                                                    selectedLocation.tomorrowPrayerTime!!,
                                                    selectedLocation.location!!.timeZone!!
                                                )
                                        )
                                )
                            }
                        } else {
                            if (this::currentDateForRemainingTime.isInitialized) {
                                val period = getRemainingPeriod(
                                    
                                        selectedLocation.currentDayPrayerTime!!,
                                        selectedLocation.tomorrowPrayerTime!!,
                                        selectedLocation.location!!.timeZone!!
                                    )

                                mainTvLocationRemainingTime.setText(
                                    formatter.print(
                                        period
                                    )
                                )
                            }
                            currentPosition = position
                        }

                        // Cleared at the end of every completed tick, so one refresh follows each
                        // trigger.
                        needsRefresh = false
                    }
                    .subscribe({}, { n0.log.Logger.logThrowable(it) })
                )

            }
        }
    }

    fun connectToGetFinalLocation() {
        // Does nothing until locationService is set and bound.
        if (this::locationService.isInitialized && isServiceBound) {

            if (HuaweiApiAvailability.getInstance()
                    .isHuaweiMobileServicesAvailable(this) == ConnectionResult.SUCCESS
            ) {
                // The Huawei path starts updates through initLocationUpdates with both flags
                // false; the cast needs the bound service to be an HMSLocationService.
                if (this::locationService.isInitialized && isServiceBound) {
                    (locationService as HMSLocationService)
                        .initLocationUpdates(false, false)
                }
            } else {
                val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability
                    .getInstance()

                val status: Int = googleApiAvailability
                    .isGooglePlayServicesAvailable(this)

                if (status == ConnectionResult.SUCCESS) {
                    // The Google path calls startLocationUpdates on a GMSLocationService with the
                    // same two false flags.
                    if (this::locationService.isInitialized && isServiceBound) {
                        (locationService as GMSLocationService)
                            .startLocationUpdates(false, false)
                    }
                } else {
                    if (googleApiAvailability.isUserResolvableError(status)) {
                        val errorDialog: Dialog = googleApiAvailability.getErrorDialog(
                            this,
                            status,
                            2404,
                            null
                        )!!
                        errorDialog.setCancelable(false)
                        errorDialog.setOnDismissListener(FinishOnDismissListener(this))

                        if (!errorDialog.isShowing) {
                            errorDialog.show()
                        }
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Click handler dispatched on the view id; an id not listed here does nothing.
     */
    fun onMainClick(view: View) {
        when (view.id) {
            R.id.mainRlytMenuBtn -> {
                // Disabled so a second tap can't open the menu twice; onResume enables it again.
                mainRlytMenuBtn.isEnabled = false

                // Blur the screen behind the menu shortly after it opens.
                Observable.timer(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        // Radius 25 with sampling 8 blurs a downscaled copy of the frame, faded in
                        // over 200 ms; onActivityResult removes it with Blurry.delete when the
                        // menu returns. The timer subscription is not stored, so onPause does not
                        // cancel it.
                        Blurry.with(applicationContext)
                            .radius(25)
                            .sampling(8)
                            .async()
                            .animate(200)
                            .onto(mainFrameLayout)
                    }
                    .subscribe()

                // The menu's choice comes back in onActivityResult under MENU_REQUEST as the
                // menu_selected_item extra.
                startActivityForResult(
                    Intent(
                        applicationContext,
                        MenuActivity::class.java
                    ), MENU_REQUEST
                )
            }

            R.id.mainRlytKaabaBtn -> {
                startActivity(
                    Intent(
                        this,
                        CompassActivity::class.java
                    )
                )
            }

            R.id.mainRlytAddLocationBtn -> {
                // A new sheet on each tap; the field is cleared right after show() since the
                // fragment manager keeps the shown sheet.
                locationBottomSheet = LocationChooserBottomSheet()

                locationBottomSheet!!.show(
                    supportFragmentManager,
                    locationBottomSheet!!.tag
                )

                locationBottomSheet = null
            }

            // Huawei devices get the HMS mosque screen, others the Google one when Play services
            // are available; otherwise only a resolvable error shows a dialog.
            R.id.mainRlytMosqueLocationsBtn -> {
                if (HuaweiApiAvailability.getInstance()
                        .isHuaweiMobileServicesAvailable(this) == ConnectionResult.SUCCESS
                ) {
                    startActivity(
                        Intent(
                            this,
                            HMSMosquesNearLocationActivity::class.java
                        )
                    )
                } else {
                    val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability
                        .getInstance()

                    val status: Int = googleApiAvailability
                        .isGooglePlayServicesAvailable(this)

                    if (status == ConnectionResult.SUCCESS) {
                        startActivity(
                            Intent(
                                this,
                                GMSMosquesNearLocationActivity::class.java
                            )
                        )
                    } else {
                        if (googleApiAvailability.isUserResolvableError(status)) {
                            val errorDialog: Dialog = googleApiAvailability.getErrorDialog(
                                this,
                                status,
                                2404,
                                null
                            )!!
                            errorDialog.setCancelable(false)
                            errorDialog.setOnDismissListener(FinishOnDismissListener(this))

                            if (!errorDialog.isShowing) {
                                errorDialog.show()
                            }
                        }
                    }
                }
            }

            // Tapping the Gregorian date opens the monthly table with false as the third argument;
            // the Hijri date below passes true. Both need selectedLocation set and its location id
            // and district non-null.
            R.id.mainTvLocationDate -> {
                if (this::selectedLocation.isInitialized) {
                    monthlyPrayerTimesSheet = MonthlyPrayerTimesSheet
                        .newInstance(
                            selectedLocation
                                .location!!
                                .id!!.toInt(),
                            selectedLocation.location!!.district!!,
                            false,
                            selectedLocation.location!!.timeZone
                        )

                    monthlyPrayerTimesSheet!!.show(
                        supportFragmentManager,
                        monthlyPrayerTimesSheet!!.tag
                    )

                    monthlyPrayerTimesSheet = null
                }
            }

            R.id.mainTvLocationHijriDate -> {
                if (this::selectedLocation.isInitialized) {
                    monthlyPrayerTimesSheet = MonthlyPrayerTimesSheet
                        .newInstance(
                            selectedLocation
                                .location!!
                                .id!!.toInt(),
                            selectedLocation.location!!.district!!,
                            true,
                            selectedLocation.location!!.timeZone
                        )

                    monthlyPrayerTimesSheet!!.show(
                        supportFragmentManager,
                        monthlyPrayerTimesSheet!!.tag
                    )

                    monthlyPrayerTimesSheet = null
                }
            }
        }
    }

    /**
     * Maps the tapped row of a location page to its prayer period; taps from any other view return
     * without opening anything.
     */
    fun onLocationFragmentPrayerTimeClick(view: View) {
        when (view.id) {
            R.id.clytFajr -> {
                tappedPrayerTime = PrayerTimeEnum.FAJR
            }

            R.id.clytSun -> {
                tappedPrayerTime = PrayerTimeEnum.SUN
            }

            R.id.clytDhuhr -> {
                tappedPrayerTime = PrayerTimeEnum.DHUHR
            }

            R.id.clytAsr -> {
                tappedPrayerTime = PrayerTimeEnum.ASR
            }

            R.id.clytMaghrib -> {
                tappedPrayerTime = PrayerTimeEnum.MAGHRIB
            }

            R.id.clytIsha -> {
                tappedPrayerTime = PrayerTimeEnum.ISHA
            }

            else -> {
                return
            }
        }

        // The sheet gets the location, today's times and the period's ordinal, so reordering
        // PrayerTimeEnum changes the number the sheet receives.
        if (this::selectedLocation.isInitialized) {
            setAlarmBottomSheet = SetAlarmBottomSheet
                .newInstance(
                    selectedLocation
                        .location!!,
                    selectedLocation
                        .currentDayPrayerTime!!,
                    tappedPrayerTime
                        .ordinal
                )

        setAlarmBottomSheet!!.show(
            supportFragmentManager,
            setAlarmBottomSheet!!.tag
        )

        setAlarmBottomSheet = null
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each request code is checked in its own if, and a result matches at most one of them.
        if (requestCode == MENU_REQUEST) {
            // The blur added when the menu opened is removed on any result, including cancel.
            Blurry.delete(mainFrameLayout)

            when (resultCode) {
                RESULT_OK -> {
                    n0.log.Logger.verbose("onActivityResult: MENU_REQUEST OK")

                    // A missing extra or a value not listed below does nothing.
                    val selectedMenuItem: String? = data?.getStringExtra("menu_selected_item")

                    if (selectedMenuItem != null) {
                        when (selectedMenuItem) {
                            "locations" -> {
                                val intent = Intent(
                                    applicationContext,
                                    LocationsEditActivity::class.java
                                )
                                // Started for a result; an OK from the editor rebuilds the pages
                                // below.
                                startActivityForResult(intent, LOCATION_EDIT)
                                overridePendingTransition(
                                    R.anim.slide_in_up,
                                    R.anim.slide_out_up
                                )
                            }

                            "settings" -> {
                                val intent = Intent(
                                    applicationContext,
                                    SettingsActivity::class.java
                                )
                                // Started for a result; an OK from settings reloads userSettings
                                // and the background below.
                                startActivityForResult(intent, SETTINGS)
                                overridePendingTransition(
                                    R.anim.slide_in_up,
                                    R.anim.slide_out_up
                                )
                            }

                            "compass" -> {
                                startActivity(
                                    Intent(
                                        this,
                                        CompassActivity::class.java
                                    )
                                )
                            }

                            "quick_prayer_times" -> {
                                startActivity(
                                    Intent(
                                        this,
                                        QuickPrayerTimesActivity::class.java
                                    )
                                )
                                overridePendingTransition(
                                    R.anim.slide_in_up,
                                    R.anim.slide_out_up
                                )
                            }

                            "religious_days" -> {
                                val intent = Intent(
                                    this,
                                    BrowserActivity::class.java
                                )

                                // The browser screen reads its mode from the browser_type extra.
                                val bundle: Bundle = Bundle()
                                bundle.putInt(
                                    "browser_type",
                                    1
                                )
                                intent.putExtras(bundle)

                                startActivity(intent)
                                overridePendingTransition(
                                    R.anim.slide_in_up,
                                    R.anim.slide_out_up
                                )
                            }

                            "mosques" -> {
                                if (HuaweiApiAvailability.getInstance()
                                        .isHuaweiMobileServicesAvailable(this) == ConnectionResult.SUCCESS
                                ) {
                                    startActivity(
                                        Intent(
                                            this,
                                            HMSMosquesNearLocationActivity::class.java
                                        )
                                    )
                                } else {
                                    val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability
                                        .getInstance()

                                    val status: Int = googleApiAvailability
                                        .isGooglePlayServicesAvailable(this)

                                    if (status == ConnectionResult.SUCCESS) {
                                        startActivity(
                                            Intent(
                                                this,
                                                GMSMosquesNearLocationActivity::class.java
                                            )
                                        )
                                    } else {
                                        if (googleApiAvailability.isUserResolvableError(status)) {
                                            val errorDialog: Dialog = googleApiAvailability.getErrorDialog(
                                                this,
                                                status,
                                                2404,
                                                null
                                            )!!
                                            errorDialog.setCancelable(false)
                                            errorDialog.setOnDismissListener(FinishOnDismissListener(this))

                                            if (!errorDialog.isShowing) {
                                                errorDialog.show()
                                            }
                                        }
                                    }
                                }
                            }

                            "apps" -> {
                                startActivity(
                                    Intent(this, AppsActivity::class.java)
                                )
                                overridePendingTransition(
                                    R.anim.slide_in_up,
                                    R.anim.slide_out_up
                                )
                            }

                            "feedback" -> {
                                // A plain-text share intent with the feedback recipient and
                                // subject, sent through a chooser.
                                val emailIntent: Intent = Intent(Intent.ACTION_SEND)
                                emailIntent.type = "text/plain"
                                emailIntent.putExtra(
                                    Intent.EXTRA_EMAIL,
                                    arrayOf("feedback@app.example")
                                )
                                emailIntent.putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    "${getString(R.string.about_mail_subject)} ${getString(R.string.about_feedback)}"
                                )

                                // The body lists OS version, app version and device; the Huawei
                                // variant starts with a HUAWEI line. Without either service no
                                // body is added, but the chooser still opens.
                                if (HuaweiApiAvailability.getInstance()
                                        .isHuaweiMobileServicesAvailable(this) == ConnectionResult.SUCCESS
                                ) {
                                    var versionName: String

                                    try {
                                        // The version name falls back to 0.0.0 if the package
                                        // lookup throws.
                                        versionName = packageManager
                                            .getPackageInfo(packageName, 0).versionName
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        versionName = "0.0.0"
                                    }

                                    emailIntent.putExtra(
                                        Intent.EXTRA_TEXT,
                                        "\n\n\nHUAWEI\n" +
                                                "${getString(R.string.os_version)} ${Build.VERSION.RELEASE}\n" +
                                                "${getString(R.string.app_version)} " +
                                                versionName +
                                                "\n" +
                                                "${getString(R.string.device)} " +
                                                Build.MANUFACTURER +
                                                " - " +
                                                Build.MODEL
                                    )
                                } else {
                                    val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability
                                        .getInstance()

                                    val status: Int = googleApiAvailability
                                        .isGooglePlayServicesAvailable(this)

                                    if (status == ConnectionResult.SUCCESS) {
                                        var versionName: String

                                        try {
                                            versionName = packageManager
                                                .getPackageInfo(packageName, 0).versionName
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            versionName = "0.0.0"
                                        }

                                        emailIntent.putExtra(
                                            Intent.EXTRA_TEXT,
                                            "\n\n\n" +
                                                    "${getString(R.string.os_version)} ${Build.VERSION.RELEASE}\n" +
                                                    "${getString(R.string.app_version)} " +
                                                    versionName +
                                                    "\n" +
                                                    "${getString(R.string.device)} " +
                                                    Build.MANUFACTURER +
                                                    " - " +
                                                    Build.MODEL
                                        )
                                    } else {
                                        if (googleApiAvailability.isUserResolvableError(status)) {
                                            val errorDialog: Dialog = googleApiAvailability.getErrorDialog(
                                                this,
                                                status,
                                                2404,
                                                null
                                            )!!
                                            errorDialog.setCancelable(false)
                                            errorDialog.setOnDismissListener(FinishOnDismissListener(this))

                                            if (!errorDialog.isShowing) {
                                                errorDialog.show()
                                            }
                                        }
                                    }
                                }

                                startActivity(
                                    Intent.createChooser(
                                        emailIntent,
                                        getString(R.string.about_send_mail)
                                    )
                                )
                            }

                            "alarms" -> {
                                // Replays the main-screen showcases, passing false.
                                MainShowcases.showShowcases(
                                    this,
                                    false
                                )
                            }
                        }
                    }
                }

                RESULT_CANCELED -> {
                    n0.log.Logger.verbose("onActivityResult: MENU_REQUEST CANCELED")
                }

            }
        }

        if (requestCode == LOCATION_EDIT) {
            when (resultCode) {
                RESULT_OK -> {
                    n0.log.Logger.verbose("onActivityResult: LOCATION_EDIT OK")

                    // Saved locations may have changed, so the pages are rebuilt from the
                    // database.
                    prepareForCurrentPagerFragments()
                }

                RESULT_CANCELED -> {
                    n0.log.Logger.verbose("onActivityResult: LOCATION_EDIT CANCELED")
                }
            }
        }

        if (requestCode == BATTERY_OPTIMIZATIONS) {
            when (resultCode) {
                RESULT_OK -> {
                    n0.log.Logger.verbose("onActivityResult: BATTERY_OPTIMIZATIONS OK")

                    // OK stores true and cancel stores false under
                    // isIgnoringBatteryOptimizationsNotShowAgain; other result codes leave it
                    // unchanged.
                    getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                        .edit {
                            putBoolean("isIgnoringBatteryOptimizationsNotShowAgain", true)
                        }
                }

                RESULT_CANCELED -> {
                    n0.log.Logger.verbose("onActivityResult: BATTERY_OPTIMIZATIONS CANCELED")

                    getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                        .edit {
                            putBoolean("isIgnoringBatteryOptimizationsNotShowAgain", false)
                        }
                }
            }
        }

        // Reloads settings after an OK from settings, but only once a location is selected, since
        // updateBackground needs one; userSettings is replaced before the redraw.
        if (requestCode == SETTINGS && resultCode == RESULT_OK && this::selectedLocation.isInitialized) {
            NVDatabase
                .getInstance()
                .userSettingsDao()
                .settings
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { settings, _ ->
                    userSettings = settings!!

                    this.updateBackground(selectedLocation)
                }
                .subscribe({}, { n0.log.Logger.logThrowable(it) })
        }

        if (requestCode == DO_NOT_DISTURB_ACCESS) {
            val notificationManager: NotificationManager = getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager

            // Passes below Android M or when policy access is granted; otherwise the prompt is
            // shown again, so the dialog returns until access is given.
            if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted)) {
                if (this::userSettings.isInitialized) {
                    if (userSettings.isSilentModeActive) {
                        // With silent mode on, the latest location is read and handed to
                        // SilentModeScheduler.PrayerTimeScheduleConsumer.
                        val disposable: Disposable = NVDatabase
                            .getInstance()
                            .locationDao()
                            .getLatest()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnEvent(SilentModeScheduler.PrayerTimeScheduleConsumer)
                            .subscribe()

                        CompositeDisposable().add(disposable)
                    }
                }
            } else {
                showAskForDoNotDisturb()
            }
        }
    }

    /**
     * The list card opens the list picker; the map card opens GMSLocationFromMapActivity with a
     * slide from the right.
     */
    override fun onLocationChooserClick(view: View) {
        when (view.id) {
            R.id.bsLocationChooserCvList -> {
                startActivity(
                    Intent(
                        this,
                        LocationFromListActivity::class.java
                    )
                )
            }

            R.id.bsLocationChooserCvMap -> {
                startActivity(
                    Intent(
                        this,
                        GMSLocationFromMapActivity::class.java
                    )
                )
                overridePendingTransition(
                    R.anim.slide_in_right, R.anim.slide_out_left
                )
            }
        }
    }

    /**
     * Reloads the saved locations when the detected address differs from the first location.
     */
    fun updateLocationsIfChanged(
        district: String?,
        city: String?,
        country: String?,
        location: Location
    ) {
        // All three parts must be non-empty; a partial address leaves the pages as they are.
        if (!district.isNullOrEmpty() && !city.isNullOrEmpty() && !country.isNullOrEmpty()) {
            if (this::firstLocation.isInitialized) {
                // Only firstLocation is compared, field by field; an exact match on district, city
                // and country stops here.
                if (district == firstLocation.location!!.district
                    && city == firstLocation.location!!.city
                    && country == firstLocation.location!!.country
                ) {
                    return
                }
                // Emptied in place, so the same list object that the clock and adapter read is the
                // one the reload refills.
                resultLocations.clear()

                // A shared IntRef, because MonthlyTimesLoader, built once before any location
                // arrives, must read the count that flatMapIterable sets later.
                val locationCount = Ref.IntRef()
                disposables.add(NVDatabase
                    .getInstance()
                    .locationDao()
                    .getLocations()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .toObservable()
                    .flatMapIterable { locations ->
                        locationCount.element = locations.size
                        locations
                    }
                    .concatMap { myLocation: MyLocation ->
                        val locationId: Int = myLocation.id!!.toInt()
                        val timeZone: String = myLocation.timeZone!!

                        val currentDate: DateTime = DateTime.now(DateTimeZone.forID(timeZone))
                            .withTime(0, 0, 0, 0)
                        val tomorrow: DateTime = DateTime.now(DateTimeZone.forID(timeZone))
                            .plusDays(1)
                            .withTime(0, 0, 0, 0)

                        NVDatabase
                            .getInstance()
                            .prayerTimeDao()
                            .getCurrentAndTomorrowPrayerTimes(currentDate.millis, tomorrow.millis, locationId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .toObservable()
                            .map(ResultAddCallback(this@MainActivity, myLocation))
                    }
                    .doOnNext(MonthlyTimesLoader(this, locationCount, location, city, country, district))
                    .subscribe({
                        // The adapter is told once, when the list holds as many entries as there
                        // are saved locations; locationsAdapter must be initialized by then.
                        if (locationCount.element == resultLocations.size) {
                            locationsAdapter.notifyDataSetChanged()
                        }
                    }, {
                        n0.log.Logger.logThrowable(it)

                        val message: String = getString(R.string.an_error_occured)
                        // Same dialog as in prepareForCurrentPagerFragments: not cancelable, with
                        // OK going to FinishAffinityListener.
                        AlertDialog.Builder(this, R.style.AlertDialogStyle)
                            .setTitle(R.string.app_name)
                            .setMessage(message)
                            .setPositiveButton(R.string.OK, FinishAffinityListener(message, this))
                            .setCancelable(false)
                            .show()
                    })
                )
            }
        }
    }

    fun setupAppBarAnimation() {
        // Loads the animated vector into the app bar image and keeps it as animatableCtoR; the
        // cast holds because AnimatedVectorDrawableCompat implements Animatable2Compat.
        mainImgAppBarBg.setImageDrawable(
            AnimatedVectorDrawableCompat.create(
                applicationContext,
                R.drawable.animated_vector_to_rect
            )
        )

        this.animatableCtoR = mainImgAppBarBg
            .drawable as Animatable2Compat

        this.animatableCtoR.registerAnimationCallback(this.callbackCtoR)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 11 is the code this method passes to requestPermissions when the user agrees in the
        // rationale dialog.
        if (requestCode == 11) {
            // The preference mirrors the outcome: granted turns automatic location updates on,
            // refused turns them off. commit() writes synchronously, so onResume and the listener
            // read the new value.
            val isAllPermissionNowPermitted: Boolean = PermissionUtils
                .hasLocationPermissions(
                    permissions,
                    grantResults
                )

            val prefs: SharedPreferences = getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putBoolean(
                "isLocationAlwaysUpToDate",
                isAllPermissionNowPermitted
            )
            editor.commit()

            if (isAllPermissionNowPermitted) {
                // Starts updates from the location service at once if it is set and bound.
                connectToGetFinalLocation()
            } else {
                // The rationale dialog appears only when the system says an explanation should be
                // shown for fine location.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Declared before the buttons so their listeners can dismiss it once
                    // builder.create() assigns it.
                    var dialog: AlertDialog? = null

                    val dialogView: View = this@MainActivity
                        .layoutInflater
                        .inflate(
                            R.layout.dialog_yes_no,
                            findViewById<ConstraintLayout>(R.id.currentLocationMain),
                            false
                        )

                    val messageTextView: AppCompatTextView = dialogView
                        .findViewById(R.id.dialogYesNoMessage)

                    val btnNo: AppCompatButton = dialogView
                        .findViewById(R.id.dialogYesNoBtnNo)

                    val btnYes: AppCompatButton = dialogView
                        .findViewById(R.id.dialogYesNoBtnYes)

                    messageTextView.setText(getString(R.string.auto_location_update))

                    // Read by the dismiss listener: Yes asks for fine and coarse location again
                    // under 11, which comes back to this method; No just closes.
                    var isAccepted = false

                    btnNo.setOnClickListener {
                        isAccepted = false
                        dialog?.dismiss()
                    }

                    btnYes.setOnClickListener {
                        isAccepted = true
                        dialog?.dismiss()
                    }

                    dialog?.run {
                        if (this.isShowing) {
                            this.dismiss()
                        }
                    }

                    val builder: AlertDialog.Builder = AlertDialog
                        .Builder(this, R.style.CustomAlertDialogStyle)
                        .setCancelable(false)
                        .setView(dialogView)

                    builder.setOnDismissListener {
                        if (isAccepted) {
                            ActivityCompat.requestPermissions(
                                this,
                                arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                ),
                                11
                            )
                        }
                    }

                    dialog = builder.create()

                    dialog!!.show()
                } else {
                    // With no rationale to show, the first tab's icon goes back to the default
                    // indicator.
                    mainTlPagerDots
                        .getTabAt(0)?.let {
                            it.setIcon(
                                applicationContext.getDrawable(R.drawable.location_tab_indicator_default)
                            )
                        }
                }
            }
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        // A scroll leaves the base class's disposables alone: a location reload in flight must
        // end, or the list it cleared stays partial. onPause still clears them.
    }

    override fun onPageSelected(position: Int) {
        // The old page's clock is stopped before the new one starts. needsRefresh forces the first
        // tick to redraw the header for the new page.
        compositeDisposable.clear()

        // Set before updateLocationPage, so its ticks find currentPosition equal to position and
        // swap the countdown without animation.
        currentPosition = position
        needsRefresh = true
        // Isha seen on the old page says nothing of the new page's day, which may be in another zone.
        ishaReached = false
        updateLocationPage(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    fun showAskForDoNotDisturb() {
        // Only one prompt at a time: a previous one is cancelled if showing and dropped.
        if (doNotDisturbDialog != null) {
            if (doNotDisturbDialog!!.isShowing) {
                doNotDisturbDialog!!.cancel()
            }
            doNotDisturbDialog = null
        }

        // Reuses the battery-optimization dialog layout with the title and No button hidden and
        // the message replaced, so Yes is the only way out of a dialog that can't be cancelled.
        val view: View = layoutInflater
            .inflate(
                R.layout.dialog_ignoring_battery,
                mainFrameLayout,
                false
            )

        val alertTitle: AppCompatTextView = view
            .findViewById(R.id.dialogIgnoringBatteryTvTitle)
        alertTitle.visibility = View.GONE

        val alertMessage: AppCompatTextView = view
            .findViewById(R.id.dialogIgnoringBatteryTvMessage)
        alertMessage.text = getString(R.string.do_not_disturb_message)

        val yesButton: AppCompatButton = view
            .findViewById(R.id.dialogIgnoringBatteryBtnYes)

        val noButton: AppCompatButton = view
            .findViewById(R.id.dialogIgnoringBatteryBtnNo)
        noButton.visibility = View.GONE

        yesButton.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    doNotDisturbDialog?.dismiss()

                    val notificationManager: NotificationManager = getSystemService(
                        Context.NOTIFICATION_SERVICE) as NotificationManager

                    // Tries the policy-access screen for this package, then the general
                    // policy-access screen, then the main settings with a toast when neither
                    // exists; the first two return as DO_NOT_DISTURB_ACCESS. Below M or with
                    // access granted, Yes only closes the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !notificationManager.isNotificationPolicyAccessGranted) {
                        try {
                            startActivityForResult(
                                Intent(
                                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Uri
                                        .parse("package:${packageName}")
                                ),
                                DO_NOT_DISTURB_ACCESS
                            )
                        } catch (e1: ActivityNotFoundException) {
                            try {
                                startActivityForResult(
                                    Intent(
                                        Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
                                    ),
                                    DO_NOT_DISTURB_ACCESS
                                )
                            } catch (e2: ActivityNotFoundException) {
                                startActivity(
                                    Intent(
                                        Settings.ACTION_SETTINGS
                                    )
                                )
                                Toast
                                    .makeText(
                                        this@MainActivity,
                                        NVApp.getInstance().getString(
                                            R.string
                                                .do_not_disturb_access_not_found_message
                                        ),
                                        Toast.LENGTH_LONG
                                    ).show()
                            }
                        }
                    }
                }
            }
        )

        val builder: AlertDialog.Builder = AlertDialog
            .Builder(this, R.style.CustomAlertDialogStyle)
            .setView(view)
            .setCancelable(false)
        doNotDisturbDialog = builder.create()
        doNotDisturbDialog?.show()
    }

    fun stopLocationService() {
        // Stops updates on the platform's service class, then calls the service's onDestroy
        // directly; nothing happens unless the service is set and bound.
        if (this::locationService.isInitialized && isServiceBound) {
            if (HuaweiApiAvailability.getInstance()
                    .isHuaweiMobileServicesAvailable(this) == ConnectionResult.SUCCESS
            ) {
                (locationService as HMSLocationService)
                    .stopLocationUpdates()
            } else {
                val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability
                    .getInstance()

                val status: Int = googleApiAvailability
                    .isGooglePlayServicesAvailable(this)

                if (status == ConnectionResult.SUCCESS) {
                    (locationService as GMSLocationService)
                        .stopLocationUpdates()
                } else {
                    if (googleApiAvailability.isUserResolvableError(status)) {
                        val errorDialog: Dialog = googleApiAvailability.getErrorDialog(
                            this,
                            status,
                            2404,
                            null
                        )!!
                        errorDialog.setCancelable(false)
                        errorDialog.setOnDismissListener(FinishOnDismissListener(this))

                        if (!errorDialog.isShowing) {
                            errorDialog.show()
                        }
                    }
                }
            }

            locationService
                .onDestroy()
        }
    }

    override fun onLowMemory() {
        n0.log.Logger.debug("onLowMemory")
        super.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        n0.log.Logger.error("onPause")

        // clear() disposes the running subscriptions but keeps both composites usable, so onResume
        // and later loads can add to them again.
        if (!disposables.isDisposed) {
            disposables.clear()
        }

        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }

        if (this::locationManager.isInitialized) {
            // Matches the registration in onResume.
            locationManager.removeUpdates(locationListener)
        }

        stopLocationService()
    }

    override fun onDestroy() {
        n0.log.Logger.error("onDestroy")

        if (this::locationService.isInitialized && isServiceBound) {
            // A failure while stopping the service is logged so destruction continues.
            try {
                stopLocationService()
                locationService.onDestroy()
            } catch (e: Exception) {
                n0.log.Logger.logThrowable(e)
            }
        }

        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
        if (!disposables.isDisposed) {
            // dispose() here rather than clear(), since nothing is added after destruction.
            disposables.dispose()
        }
        if (!prayerTimesUpdateSubscription?.isDisposed!!) {
            // The RxBus subscription ends last, having outlived every onPause.
            prayerTimesUpdateSubscription?.dispose()
        }
        super.onDestroy()
    }

}
