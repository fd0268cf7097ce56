/*
 * Decides, each time the splash screen resumes, how the app starts. If namazvaktim.realm exists in
 * filesDir, CacheCleaner first empties the app data directory. In both cases a device that is not
 * exempt from battery optimization gets a dialog, and an exempt one runs startAppFlow. That flow
 * loads the user_settings row off the main thread, then either sets the language and loads
 * locations for SplashLocationsConsumer, or inserts a Turkish default and runs
 * SplashUserSettingsRunnable. onLanguageClick stores a picked language and navigates.
 * Subscriptions live in disposables, which are cleared on pause and disposed on destroy, so each
 * resume starts the sequence again.
 */
package tr.gov.elbedor.namazvaktim.futures.splash.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.InsertUserSettingsCallable
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.LocationListCallable
import app.alarm.settings.dao.SettingsQueryCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.image.request.FinishAffinityListener
import app.image.request.PermissionUtils
import app.alarm.actions.PrayerTimesStartAction
import app.splash.listeners.SplashErrorConsumer
import app.splash.listeners.SplashLocationsConsumer
import app.splash.listeners.SplashUserSettingsRunnable
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import n0.log.Logger
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.app_widgets.services.AppWidgetDefaultService
import tr.gov.elbedor.namazvaktim.futures.app_widgets.ui.widgets.AppWidgetDefault
import tr.gov.elbedor.namazvaktim.futures.intro.ui.activities.IntroActivity
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.services.AlarmNotificationService
import tr.gov.elbedor.namazvaktim.services.UpdateOnesDBService
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * [SplashActivity] is an introduction screen of the application.
 */
class SplashActivity : BaseActivity() {

    /**
     * Kept so that showBatteryDialog can cancel a dialog it showed earlier before building a new
     * one, and so that the Yes button can dismiss it.
     */
    private var batteryDialog: AlertDialog? = null
    /**
     * Starts false. navigateToNextScreen opens MainActivity only when this is true and the
     * isIntroModePassed preference is also true.
     */
    var introChecked: Boolean = false
    /**
     * Assigned from the stored row, from a default before it is inserted, or from the language
     * picked in onLanguageClick. Reading it before any of these throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userSettings: UserSettings

    private fun startAppFlow() {
        if (getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).getBoolean("isWidgetEnabled", false)) {
            // If the widget service is already bound it is refreshed directly. Otherwise, binding
            // with BIND_AUTO_CREATE creates the service and hands it to
            // AppWidgetDefault.connection.
            if (AppWidgetDefault.service != null)
                AppWidgetDefault.service!!.refresh()
            else
                NVApp.getInstance().bindService(Intent(NVApp.getInstance(), AppWidgetDefaultService::class.java), AppWidgetDefault.connection, Context.BIND_AUTO_CREATE)
            // Registered for screen on and screen off only when the widget preference is true.
            appWidgetScreenReceiver.register(NVApp.getInstance(), IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
            })
        }

        AlarmNotificationService().stopAlarmService()

        /* *********** Step 1: Get User Settings ************* */
        val userSettingsDao = NVDatabase.getInstance().userSettingsDao()
        // The query takes no bind arguments, hence the count 0.
        val userSettingsQuery = RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
        disposables.add(Maybe.fromCallable(SettingsQueryCallable(userSettingsDao, userSettingsQuery))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(UserSettingsConsumer)
                .doOnEvent { userSettingsResult, throwable ->
                    if (throwable == null) {
                        if (userSettingsResult != null) {
                            userSettings = userSettingsResult
                            Logger.info("isPrayerTimesNotificationActive: %s", userSettings.isPrayerTimesNotificationActive)
                            if (userSettings.isPrayerTimesNotificationActive)
                                // Runs only when prayer-time notifications are enabled: it waits
                                // 500 ms, delivers on the main thread and passes the timer value
                                // to PrayerTimesStartAction. It is not added to disposables, so
                                // onPause does not cancel it.
                                Observable.timer(500, TimeUnit.MILLISECONDS)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map(PrayerTimesStartAction)
                                        .subscribe()
                            /* *************** Step 2: Load current language from user settings ************* */
                            currentLanguage = userSettings.defaultLanguage
                            Logger.info("Default language is %s", currentLanguage)
                            /* *************** Step 3: Load Locations from db ************* */
                            val locationsDao = NVDatabase.getInstance().locationDao()
                            val locationsQuery = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0)
                            // The locations query starts only after the settings have loaded.
                            // Results go to SplashLocationsConsumer and failures to
                            // SplashErrorConsumer, and both are given this activity.
                            disposables.add(Single.fromCallable(LocationListCallable(locationsDao, locationsQuery))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(SplashLocationsConsumer(this), SplashErrorConsumer(this)))
                        } else {
                            // When no row is stored, a Turkish default is inserted.
                            // SplashUserSettingsRunnable runs when the insert terminates, whether
                            // it succeeded or failed.
                            userSettings = UserSettings(0, LanguageEnum.TR)
                            val insertDao = NVDatabase.getInstance().userSettingsDao()
                            Completable.fromCallable(InsertUserSettingsCallable(insertDao, userSettings))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnTerminate(SplashUserSettingsRunnable(this))
                                    .subscribe()
                        }
                    } else {
                        // On a query error, the error is logged and a non-cancelable dialog is
                        // shown whose only button passes the message to FinishAffinityListener.
                        Logger.logThrowable(throwable)
                        val message = getString(R.string.an_error_occured)

                        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
                        builder.setTitle(R.string.app_name)
                        builder.setMessage(message)
                        builder.setPositiveButton(R.string.OK, FinishAffinityListener(message, this@SplashActivity))
                        builder.setCancelable(false)
                        builder.show()
                    }
                }
                .subscribe({}, {})
        )
    }

    /**
     * Replaces any existing dialog, picks a layout by SDK level and manufacturer, and shows the
     * dialog as non-cancelable. The only click handler attached here is the Yes button's.
     */
    private fun showBatteryDialog() {
        if (batteryDialog != null) {
            if (batteryDialog!!.isShowing)
                batteryDialog!!.cancel()
            batteryDialog = null
        }

        // For example, SDK 30 with MANUFACTURER "samsung" gives dialog_ignoring_battery_12, SDK 30
        // with any other maker gives _11, and SDK 29 gives dialog_ignoring_battery whatever the
        // maker.
        val isSamsung = android.os.Build.MANUFACTURER.equals("Samsung", ignoreCase = true)
        val dialogView: View
        // The layout depends on the SDK level (R and later) and on whether Build.MANUFACTURER matches
        // "Samsung", ignoring case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) // Android 11 and later
            dialogView = if (isSamsung)
                layoutInflater.inflate(R.layout.dialog_ignoring_battery_12, null as ViewGroup?)
            else
                layoutInflater.inflate(R.layout.dialog_ignoring_battery_11, null as ViewGroup?)
        else
            dialogView = layoutInflater.inflate(R.layout.dialog_ignoring_battery, null as ViewGroup?) // Android 10 and earlier

        // Dismisses the dialog first, then asks PermissionUtils to request the exemption. The
        // not-show-again flag is stored only when that call returns true.
        dialogView.findViewById<AppCompatButton>(R.id.dialogIgnoringBatteryBtnYes).setOnClickListener {
            if (batteryDialog != null)
                batteryDialog!!.dismiss()
            if (PermissionUtils.requestIgnoreBatteryOptimization(this@SplashActivity)) {
                val sharedPref = this@SplashActivity.applicationContext.getSharedPreferences(
                        "namaz_vaktim_pref", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.putBoolean("isIgnoringBatteryOptimizationsNotShowAgain", true)
                editor.apply()
            }
        }

        val builder = AlertDialog.Builder(this@SplashActivity, R.style.CustomAlertDialogStyle)
        builder.setView(dialogView)
        builder.setCancelable(false)
        batteryDialog = builder.create()
        if (batteryDialog != null)
            batteryDialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Shows a non-cancelable dialog with the update_google_services message, whose OK button
        // passes the message to FinishAffinityListener.
        if (requestCode == 2404) {
            val message = getString(R.string.update_google_services)
            val builder = AlertDialog.Builder(this@SplashActivity, R.style.AlertDialogStyle)
            builder.setTitle(R.string.app_name)
            builder.setMessage(message)
            builder.setPositiveButton(R.string.OK, FinishAffinityListener(message, this))
            builder.setCancelable(false)
            builder.show()
        }
        // OK and cancel of the battery-optimization request differ only
        // in the stored flag. Both re-check the exemption and then either show the dialog again or
        // continue. Other result codes do nothing.
        if (requestCode == MainActivity.BATTERY_OPTIMIZATIONS) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.verbose("onActivityResult: BATTERY_OPTIMIZATIONS OK")
                val sharedPref = getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.putBoolean("isIgnoringBatteryOptimizationsNotShowAgain", true)
                editor.apply()

                val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                // Before Android M the exemption API does not exist, so older devices count as
                // exempt and never see the dialog.
                val isIgnoringBatteryOptimizations = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else powerManager.isIgnoringBatteryOptimizations(packageName)

                if (!isIgnoringBatteryOptimizations)
                    // Android calls onActivityResult before onResume, and onResume repeats this
                    // check, so showBatteryDialog can run twice in a row. Cancelling the earlier
                    // dialog at the start of showBatteryDialog leaves only one on screen.
                    showBatteryDialog()
                else
                    {} // onResume, which follows, starts the flow
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.verbose("onActivityResult: BATTERY_OPTIMIZATIONS CANCELED")
                val sharedPref = getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.putBoolean("isIgnoringBatteryOptimizationsNotShowAgain", false)
                editor.apply()

                val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                val isIgnoringBatteryOptimizations = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else powerManager.isIgnoringBatteryOptimizations(packageName)

                if (!isIgnoringBatteryOptimizations)
                    showBatteryDialog()
                else
                    {} // onResume, which follows, starts the flow
            }
        }
    }

    override fun onDestroy() {
        Logger.error("onDestroy")
        // Unlike the clear in onPause, dispose leaves the composite unusable: anything added to it
        // later is disposed at once.
        if (!disposables.isDisposed) disposables.dispose()
        super.onDestroy()
    }

    /**
     * Listens clicks of language selection buttons
     *
     * @param view current view
     */
    fun onLanguageClick(view: View) {
        // Only the Turkish and Georgian cards map to a language. Any other view id returns before
        // anything is stored.
        currentLanguage = when (view.id) {
            R.id.bsLanguageCvTurkish -> LanguageEnum.TR
            R.id.bsLanguageCvGeorgia -> LanguageEnum.KA
            else -> return  // Do nothing
        }
        Logger.info("Default language is %s", currentLanguage)
        userSettings = UserSettings(0, currentLanguage)
        val userSettingsDao = NVDatabase.getInstance().userSettingsDao()
        // This subscription is added to disposables, so an onPause before the insert finishes
        // cancels it and navigation does not happen. Otherwise, navigation follows the insert on
        // the main thread.
        disposables.add(Completable.fromCallable(InsertUserSettingsCallable(userSettingsDao, userSettings))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    Logger.verbose("userSettings is setted")
                    navigateToNextScreen(this@SplashActivity)
                }))
    }

    override fun onBackPressed() {
        // Disable back button on Splash screen
    }

    override fun onPause() {
        Logger.error("onPause")
        // clear, rather than dispose, keeps the composite usable, so the subscriptions that
        // onResume starts again can be added to it.
        if (!disposables.isDisposed) disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Logger.error("onResume")

        // Refreshes the widget service only if it is already bound; binding happens in
        // startAppFlow.
        if (AppWidgetDefault.service != null) AppWidgetDefault.service!!.refresh()

        /* *********** Step 0: Check If Database Exists Before ************* */
        if (File(NVApp.getInstance().filesDir.absolutePath, "namazvaktim.realm").exists()) {
            // The single item reaches CacheCleaner in doOnNext before doOnComplete runs the
            // battery check. So the app data directory, which on Android also holds filesDir and
            // this realm file, is emptied first, and later resumes take the else branch.
            Observable.just(true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(object : Action {
                        @Throws(Exception::class)
                        override fun run() {
                            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                            val isIgnoringBatteryOptimizations = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else powerManager.isIgnoringBatteryOptimizations(packageName)

                            if (!isIgnoringBatteryOptimizations)
                                showBatteryDialog()
                            else
                                startAppFlow()
                        }
                    })
                    .doOnNext(CacheCleaner)
                    .subscribe()
        } else {
            // Without the realm file, the same battery check runs directly on the main thread,
            // with no cleanup.
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            val isIgnoringBatteryOptimizations = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else powerManager.isIgnoringBatteryOptimizations(packageName)

            if (!isIgnoringBatteryOptimizations)
                showBatteryDialog()
            else
                startAppFlow()
        }
    }

    companion object {

        @JvmField
        val startupCode = 0

        /**
         * Starts UpdateOnesDBService with updateOnes set to "update". It opens MainActivity only
         * when isIntroModePassed is true and introChecked is set, and IntroActivity otherwise. For
         * example, a user who passed the intro but has introChecked false still goes to
         * IntroActivity.
         */
        fun navigateToNextScreen(activity: SplashActivity) {
            NVApp.getInstance().startService(Intent(NVApp.getInstance(), UpdateOnesDBService::class.java).putExtra("updateOnes", "update"))

            if (activity.applicationContext.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).getBoolean("isIntroModePassed", false) && activity.introChecked) {
                activity.startActivity(Intent(activity, MainActivity::class.java))
            } else {
                activity.startActivity(Intent(activity, IntroActivity::class.java))
            }

            activity.finish()
            // Passing 0 for both animations turns off the transition, so the next screen replaces
            // the splash without animation.
            activity.overridePendingTransition(0, 0)
        }
    }
}
