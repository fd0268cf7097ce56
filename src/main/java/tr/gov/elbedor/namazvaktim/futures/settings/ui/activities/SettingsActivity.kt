/*
 * Hosts the settings screen: switches for notifications, monthly prayer times and silent mode, a
 * verse-voice picker, a battery-optimization card, a Samsung battery card and six prayer-time
 * background images. Each background can be changed, deleted or reset to a default. onCreate loads
 * the user_settings row with id 0 on an IO thread, fills the views on the main thread and only
 * then attaches the switch listeners. An image change runs as a chain: onSettingsChangeImageClick
 * records the prayer in selectedImage and requests storage permission with code 16 if needed.
 * Either onRequestPermissionsResult or the click itself then opens the gallery with code 1007, and
 * onActivityResult writes the URI and shows it through PickedImageLoader. The load, pick, refresh
 * and voice chains are held in disposables, which onDestroy disposes.
 */
package tr.gov.elbedor.namazvaktim.futures.settings.ui.activities

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.TooltipCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.room.RoomSQLiteQuery

import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import app.alarm.SilentModeScheduler
import app.alarm.settings.dao.SettingsQueryCallable
import app.alarm.settings.dao.UpdateAsrBgCallable
import app.alarm.settings.dao.UpdateDhuhrBgCallable
import app.alarm.settings.dao.UpdateFajrBgCallable
import app.alarm.settings.dao.UpdateIshaBgCallable
import app.alarm.settings.dao.UpdateMaghribBgCallable
import app.alarm.settings.dao.UpdateSunBgCallable
import app.alarm.settings.dao.UpdateUserSettingsCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import tr.gov.elbedor.namazvaktim.utils.GlideApp
import app.image.request.PermissionUtils
import app.image.request.NoOpClickListener

import n0.log.Logger

import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.location.utils.VoiceEnum
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.main.ui.widgets.CropImageView
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.models.UserSettings

import unnamed.OpenAppSettingsClickListener
import unnamed.SettingsToggleListener

/**
 * setResult(RESULT_OK) is called whenever a background is picked, deleted or reset, so the
 * starting activity gets RESULT_OK after any image change. Saving a voice in the voice dialog does
 * not set it.
 */
class SettingsActivity : BaseActivity() {

    /**
     * Holds the row read in onCreate. Because it is lateinit, any access before the query emits
     * throws UninitializedPropertyAccessException. The voice dialog changes it in place and writes
     * the whole object back.
     */
    private lateinit var userSettings: UserSettings

    //-- index chosen in the voice dialog
    private var selectedVoice = 0

    @JvmField var openAppSettingsDialog: AlertDialog? = null

    /**
     * Kept so showIgnoringBatteryDialog can cancel an earlier prompt; onActivityResult may call
     * that method again while one still exists.
     */
    private var ignoringBatteryDialog: AlertDialog? = null

    // The do-not-disturb dialog of SettingsToggleListener (silent mode).
    var doNotDisturbDialog: AlertDialog? = null

    // SettingsToggleListener reaches the activity through this property.
    val settingsActivity: SettingsActivity get() = this

    /**
     * The slide-down pair has to be requested right after super.finish() to replace the default
     * exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
    }

    /**
     * Builds the battery-optimization prompt from dialog_ignoring_battery with only the message
     * and the Yes button visible. It is not cancelable, so Yes is the only way to close it.
     * onActivityResult calls it whenever the app is still not ignoring battery optimizations.
     */
    fun showIgnoringBatteryDialog() {

        // A prompt still on screen is cancelled and its reference dropped, so repeated calls never
        // stack two prompts.
        ignoringBatteryDialog?.let {
            if (it.isShowing) {
                it.cancel()
            }
            ignoringBatteryDialog = null
        }

        // Inflating against the root layout with attachToRoot false gives the view correct layout
        // params without adding it to the screen.
        val layoutDialogIgnoringBattery = layoutInflater.inflate(
            R.layout.dialog_ignoring_battery,
            findViewById(R.id.settingsClytMain), false
        )

        val llytChoices = layoutDialogIgnoringBattery.findViewById<LinearLayoutCompat>(
            R.id.dialogIgnoringBatteryLlytChoices
        )
        llytChoices.weightSum = 1.0f

        // The title and the No button are hidden, so the prompt reads as a single message with one
        // confirming button.
        val tvTitle =
            layoutDialogIgnoringBattery.findViewById<AppCompatTextView>(R.id.dialogIgnoringBatteryTvTitle)
        tvTitle.visibility = View.GONE

        val tvMessage =
            layoutDialogIgnoringBattery.findViewById<AppCompatTextView>(R.id.dialogIgnoringBatteryTvMessage)

        tvMessage.text = getString(R.string.battery_optimization_message)

        val btnNo =
            layoutDialogIgnoringBattery.findViewById<AppCompatButton>(R.id.dialogIgnoringBatteryBtnNo)
        btnNo.visibility = View.GONE

        val btnYes =
            layoutDialogIgnoringBattery.findViewById<AppCompatButton>(R.id.dialogIgnoringBatteryBtnYes)

        btnYes.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // The dialog is dismissed first, so it is gone whichever way the request below
                // goes.
                ignoringBatteryDialog?.dismiss()

                // The not-show-again flag is stored only when this call returns true; with false
                // nothing is saved and the flag keeps its earlier value.
                if (PermissionUtils.requestIgnoreBatteryOptimization(this@SettingsActivity)) {

                    val prefs = applicationContext.getSharedPreferences(
                        "namaz_vaktim_pref",
                        Context.MODE_PRIVATE
                    )

                    val editor = prefs.edit()
                    editor.putBoolean(
                        "isIgnoringBatteryOptimizationsNotShowAgain",
                        true
                    )
                    // apply() writes to disk asynchronously, but the in-memory preferences see the
                    // new value at once.
                    editor.apply()
                }

            }
        })

        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
        builder.setView(layoutDialogIgnoringBattery)
        // Not cancelable, so neither the back key nor a touch outside closes it.
        builder.setCancelable(false)

        ignoringBatteryDialog = builder.create()
        ignoringBatteryDialog?.show()

    }

    /**
     * Handles four request codes: MainActivity.BATTERY_OPTIMIZATIONS, 10 for the return from the
     * app settings screen, MainActivity.DO_NOT_DISTURB_ACCESS, and 1007 for the gallery pick.
     * Other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == MainActivity.BATTERY_OPTIMIZATIONS) {//-- ignoring battery optimizations request

            // OK and CANCELED differ only in the flag they store. Both then re-check the real
            // state, because the result code alone does not say whether optimizations are now
            // ignored. Other result codes do nothing.
            when (resultCode) {

                Activity.RESULT_OK -> {

                    Logger.verbose("onActivityResult: BATTERY_OPTIMIZATIONS OK")

                    val prefs = getSharedPreferences(
                        "namaz_vaktim_pref",
                        Context.MODE_PRIVATE
                    )

                    val editor = prefs.edit()
                    editor.putBoolean(
                        "isIgnoringBatteryOptimizationsNotShowAgain",
                        true
                    )
                    editor.apply()

                    // isIgnoringBatteryOptimizations exists from API 23, and below that the card
                    // is hidden outright. Example: on API 28, if the user came back without
                    // allowing it, the prompt is shown again; if it was allowed, the card goes
                    // away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!(getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(
                                packageName
                            )
                        ) {
                            showIgnoringBatteryDialog()
                        } else {
                            findViewById<MaterialCardView>(R.id.settingsCvIgnoringBattery)
                                .visibility = View.GONE
                        }
                    } else {
                        findViewById<MaterialCardView>(R.id.settingsCvIgnoringBattery)
                            .visibility = View.GONE
                    }
                }

                Activity.RESULT_CANCELED -> {

                    Logger.verbose("onActivityResult: BATTERY_OPTIMIZATIONS CANCELED")

                    val prefs = getSharedPreferences(
                        "namaz_vaktim_pref",
                        Context.MODE_PRIVATE
                    )

                    val editor = prefs.edit()
                    // CANCELED stores false, undoing any true written earlier by the prompt's Yes
                    // button or an OK result.
                    editor.putBoolean(
                        "isIgnoringBatteryOptimizationsNotShowAgain",
                        false
                    )
                    editor.apply()

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!(getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(
                                packageName
                            )
                        ) {
                            showIgnoringBatteryDialog()
                        } else {
                            findViewById<MaterialCardView>(R.id.settingsCvIgnoringBattery)
                                .visibility = View.GONE
                        }
                    } else {
                        findViewById<MaterialCardView>(R.id.settingsCvIgnoringBattery)
                            .visibility = View.GONE
                    }

                }

            }

        } else if (requestCode == 10) {//-- app settings request

            // Back from the app settings screen; storage permissions are checked again because the
            // user may have granted them there.
            Logger.verbose("onActivityResult APP_SETTINGS")

            // Runtime permissions exist only from API 23, so below that nothing is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                val writeStorageCheckPermission = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )

                val readStorageCheckPermission = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )

                // Collects only the missing permissions. Example: READ granted but WRITE denied
                // gives [WRITE_EXTERNAL_STORAGE]. Both granted gives an empty list, no request and
                // no gallery from here.
                val listPermissionsNeeded = ArrayList<String>()

                if (writeStorageCheckPermission != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }

                if (readStorageCheckPermission != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }

                if (listPermissionsNeeded.isNotEmpty()) {
                    val permissionArray =
                        listPermissionsNeeded.toTypedArray()
                    // Code 16 routes the answer to onRequestPermissionsResult, which opens the
                    // gallery once both are granted.
                    ActivityCompat.requestPermissions(
                        this,
                        permissionArray,
                        16
                    )
                }

            }

        } else if (requestCode == MainActivity.DO_NOT_DISTURB_ACCESS) {//-- notification policy access request

            // Back from the access screen: with access the silent-mode alarms are scheduled, without it the switch goes back off.
            Logger.verbose("onActivityResult ACCESS_NOTIFICATION_POLICY")
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Below API 23 there is no notification-policy access to grant, so the check counts as
            // passed. Scheduling happens only if the switch is still checked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || notificationManager.isNotificationPolicyAccessGranted) {
                if (findViewById<SwitchMaterial>(R.id.settingsSwitchSilentMode).isChecked) SilentModeScheduler.scheduleSilentModes()
            } else {
                findViewById<SwitchMaterial>(R.id.settingsSwitchSilentMode).isChecked = false
            }

        } else if (requestCode == 1007) {//-- image picked from the gallery
            // Any other result code, such as a picker closed without a choice, leaves the stored
            // images and selectedImage as they were.
            if (resultCode == Activity.RESULT_OK) {

                // The picked URI is saved in its string form; PickedImageLoader later loads the
                // same Intent's data for display.
                val result = data?.data

                // selectedImage is set by onSettingsChangeImageClick before the picker opens.
                // While it is null, no write happens and no result is set.
                if (selectedImage != null) {

                    // The result is marked OK before the asynchronous write starts, so it stays
                    // set even if the write fails.
                    setResult(Activity.RESULT_OK)

                    // Each prayer pairs its Update*BgCallable with the PickedImageLoader index of
                    // the same prayer, FAJR 0 through ISHA 5. A mismatch would save one prayer's
                    // image and show it on another button. Any other PrayerTimeEnum value is
                    // ignored.
                    when (selectedImage!!) {

                        PrayerTimeEnum.FAJR -> {

                            // The write runs on the IO scheduler and doOnEvent fires on the main
                            // thread, where the loader may touch views. The Disposable goes into
                            // disposables, so onDestroy cancels the chain if the activity is
                            // destroyed first.
                            disposables.add(
                                Single.fromCallable(
                                    UpdateFajrBgCallable(
                                        NVDatabase.getInstance().userSettingsDao(),
                                        result!!.toString()
                                    )
                                )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnEvent(
                                        PickedImageLoader(
                                            0,
                                            this,
                                            data
                                        )
                                    )
                                    .subscribe()
                            )

                        }

                        // Same chain as FAJR with the Sun callable and index 1; the branches that
                        // follow use indexes 2 to 5 in order.
                        PrayerTimeEnum.SUN -> {

                            disposables.add(
                                Single.fromCallable(
                                    UpdateSunBgCallable(
                                        NVDatabase.getInstance().userSettingsDao(),
                                        result!!.toString()
                                    )
                                )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnEvent(
                                        PickedImageLoader(
                                            1,
                                            this,
                                            data
                                        )
                                    )
                                    .subscribe()
                            )

                        }

                        PrayerTimeEnum.DHUHR -> {

                            disposables.add(
                                Single.fromCallable(
                                    UpdateDhuhrBgCallable(
                                        NVDatabase.getInstance().userSettingsDao(),
                                        result!!.toString()
                                    )
                                )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnEvent(
                                        PickedImageLoader(
                                            2,
                                            this,
                                            data
                                        )
                                    )
                                    .subscribe()
                            )

                        }

                        PrayerTimeEnum.ASR -> {

                            disposables.add(
                                Single.fromCallable(
                                    UpdateAsrBgCallable(
                                        NVDatabase.getInstance().userSettingsDao(),
                                        result!!.toString()
                                    )
                                )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnEvent(
                                        PickedImageLoader(
                                            3,
                                            this,
                                            data
                                        )
                                    )
                                    .subscribe()
                            )

                        }

                        PrayerTimeEnum.MAGHRIB -> {

                            disposables.add(
                                Single.fromCallable(
                                    UpdateMaghribBgCallable(
                                        NVDatabase.getInstance().userSettingsDao(),
                                        result!!.toString()
                                    )
                                )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnEvent(
                                        PickedImageLoader(
                                            4,
                                            this,
                                            data
                                        )
                                    )
                                    .subscribe()
                            )

                        }

                        PrayerTimeEnum.ISHA -> {

                            disposables.add(
                                Single.fromCallable(
                                    UpdateIshaBgCallable(
                                        NVDatabase.getInstance().userSettingsDao(),
                                        result!!.toString()
                                    )
                                )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnEvent(
                                        PickedImageLoader(
                                            5,
                                            this,
                                            data
                                        )
                                    )
                                    .subscribe()
                            )

                        }

                        else -> {}
                    }
                }

            }
        }
    }

    /**
     * The settings query is only started here. The rest of onCreate sets up the battery and
     * Samsung cards and the tooltips while it runs, so none of that code may read userSettings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before every findViewById below and in the query callback.
        setContentView(R.layout.activity_settings)

        //-- read from db
        disposables.add(
            Maybe.fromCallable(
                SettingsQueryCallable(
                    NVDatabase.getInstance().userSettingsDao(),
                    RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer {

                        // A Maybe that completes empty never calls this Consumer, so with no row
                        // id 0 the views keep their layout defaults and userSettings stays
                        // uninitialised.
                        userSettings = it!!

                        // States are set before the listeners are attached further down, so
                        // filling them from the database does not fire SettingsToggleListener.
                        findViewById<SwitchMaterial>(R.id.settingsSwitchNotification).isChecked =
                            userSettings.isPrayerTimesNotificationActive

                        findViewById<SwitchMaterial>(R.id.settingsSwitchSilentMode).isChecked =
                            userSettings.isSilentModeActive


                        findViewById<SwitchMaterial>(R.id.settingsSwitchMonthlyPrayerTimes).isChecked =
                            userSettings.isMonthlyPrayerTimesActive

                        // The notification switch gets index 0, monthly prayer times 1 and silent
                        // mode 2, each with this activity.
                        findViewById<SwitchMaterial>(R.id.settingsSwitchNotification)
                            .setOnCheckedChangeListener(SettingsToggleListener(0, this))

                        findViewById<SwitchMaterial>(R.id.settingsSwitchMonthlyPrayerTimes)
                            .setOnCheckedChangeListener(SettingsToggleListener(1, this))

                        findViewById<SwitchMaterial>(R.id.settingsSwitchSilentMode)
                            .setOnCheckedChangeListener(SettingsToggleListener(2, this))


                        // Maps each VoiceEnum to its display name. The voice dialog's save
                        // callback repeats the same table, and both must change together. The when
                        // is exhaustive, so a new enum constant fails to compile here until it is
                        // added.
                        findViewById<AppCompatTextView>(R.id.settingsTvVerseVoice).text =
                            when (userSettings.voiceEnum!!) {
                                VoiceEnum.YC -> "Yaşar Çuhadar"
                                VoiceEnum.OS -> "Hafız Osman Şahin"
                                VoiceEnum.DK -> "Davut Kaya"
                                VoiceEnum.ID -> "İshak Danış"
                                VoiceEnum.TA -> "Tayyar Altıkulaç"
                            }

                        // Each stored background string is passed to Glide as the model for its
                        // own button; the six calls differ only in field and view id.
                        GlideApp.with(this)
                            .load(userSettings.fajrBg)
                            .into(findViewById<CropImageView>(R.id.settingsBtnFajr))

                        GlideApp.with(this)
                            .load(userSettings.sunBg)
                            .into(findViewById<CropImageView>(R.id.settingsBtnSun))

                        GlideApp.with(this)
                            .load(userSettings.dhuhrBg)
                            .into(findViewById<CropImageView>(R.id.settingsBtnDhuhr))

                        GlideApp.with(this)
                            .load(userSettings.asrBg)
                            .into(findViewById<CropImageView>(R.id.settingsBtnAsr))

                        GlideApp.with(this)
                            .load(userSettings.maghribBg)
                            .into(findViewById<CropImageView>(R.id.settingsBtnMaghrib))

                        GlideApp.with(this)
                            .load(userSettings.ishaBg)
                            .into(findViewById<CropImageView>(R.id.settingsBtnIsha))

                    }
                )
        )

        //-- hide the battery card when optimizations are already ignored
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // isIgnoringBatteryOptimizations needs API 23, the first level with battery
            // optimizations. Below it the card is always hidden.
            if ((getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(
                    packageName
                )
            ) {

                findViewById<MaterialCardView>(R.id.settingsCvIgnoringBattery).visibility =
                    View.GONE

            }
        } else {

            findViewById<MaterialCardView>(R.id.settingsCvIgnoringBattery).visibility =
                View.GONE

        }

        //-- check Samsung
        if ("samsung".equals(Build.BRAND, ignoreCase = true)) {
            // Build.BRAND is compared ignoring case, so "Samsung" and "samsung" both show the card
            // whose button starts the battery-screen intent in onSettingsClick.
            findViewById<MaterialCardView>(R.id.settingsCvUnmonitoredApp).visibility = View.VISIBLE
        }

        // Refresh buttons get tooltip_default_image, delete buttons get tooltip_delete and the
        // image buttons get tooltip_change_image. TooltipCompat also works below API 26, where
        // View.setTooltipText does not exist.
        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgFajrRefreshBtn),
            getString(R.string.tooltip_default_image)
        )

        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgSunRefreshBtn),
            getString(R.string.tooltip_default_image)
        )

        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgDhuhrRefreshBtn),
            getString(R.string.tooltip_default_image)
        )

        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgAsrRefreshBtn),
            getString(R.string.tooltip_default_image)
        )

        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgMaghribRefreshBtn),
            getString(R.string.tooltip_default_image)
        )

        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgIshaRefreshBtn),
            getString(R.string.tooltip_default_image)
        )

        // Delete-button tooltips, one per prayer in the same order as the refresh buttons above.
        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgFajrDeleteBtn),
            getString(R.string.tooltip_delete)
        )

        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgSunDeleteBtn),
            getString(R.string.tooltip_delete)
        )

        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgDhuhrDeleteBtn),
            getString(R.string.tooltip_delete)
        )

        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgAsrDeleteBtn),
            getString(R.string.tooltip_delete)
        )

        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgMaghribDeleteBtn),
            getString(R.string.tooltip_delete)
        )

        TooltipCompat.setTooltipText(
            findViewById<AppCompatImageView>(R.id.settingsImgIshaDeleteBtn),
            getString(R.string.tooltip_delete)
        )

        // Image-button tooltips; these views are also the click targets of
        // onSettingsChangeImageClick.
        TooltipCompat.setTooltipText(
            findViewById<CropImageView>(R.id.settingsBtnFajr),
            getString(R.string.tooltip_change_image)
        )

        TooltipCompat.setTooltipText(
            findViewById<CropImageView>(R.id.settingsBtnSun),
            getString(R.string.tooltip_change_image)
        )

        TooltipCompat.setTooltipText(
            findViewById<CropImageView>(R.id.settingsBtnDhuhr),
            getString(R.string.tooltip_change_image)
        )

        TooltipCompat.setTooltipText(
            findViewById<CropImageView>(R.id.settingsBtnAsr),
            getString(R.string.tooltip_change_image)
        )

        TooltipCompat.setTooltipText(
            findViewById<CropImageView>(R.id.settingsBtnMaghrib),
            getString(R.string.tooltip_change_image)
        )

        TooltipCompat.setTooltipText(
            findViewById<CropImageView>(R.id.settingsBtnIsha),
            getString(R.string.tooltip_change_image)
        )

    }

    /**
     * Disposing before super.onDestroy stops pending main-thread callbacks that would otherwise
     * look up views of an activity being destroyed. The isDisposed check avoids a second dispose.
     */
    override fun onDestroy() {
        if (!disposables.isDisposed) disposables.dispose()
        super.onDestroy()
    }


    /**
     * Only code 16, the storage request made in onSettingsChangeImageClick and in
     * onActivityResult, is handled.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 16) {//-- permission request result

            // When hasStoragePermissions reports success for the returned arrays, the gallery
            // opens with code 1007. Its result then reaches onActivityResult with selectedImage
            // still set.
            if (PermissionUtils.hasStoragePermissions(permissions, grantResults)) {//-- permissions granted.

                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"

                startActivityForResult(
                    intent,
                    1007
                )

            } else {//-- at least one permission is not granted

                // shouldShowRequestPermissionRationale is true after a plain denial and false once
                // the user has chosen not to be asked again. The first case gets an explanation,
                // and the second is offered the app settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {

                    // Declared before the button listener so the lambda can dismiss it. The lambda
                    // reads the variable at click time, after create() has assigned it.
                    var dialog: AlertDialog? = null

                    val dialogView = layoutInflater
                        .inflate(R.layout.dialog_ok, findViewById(R.id.settingsClytMain), false)

                    val tvMessage = dialogView.findViewById<AppCompatTextView>(R.id.dialogOkMessage)
                    val btn = dialogView.findViewById<AppCompatButton>(R.id.dialogOkBtn)

                    tvMessage.text = getString(R.string.storage_permission_rationale)
                    btn.setOnClickListener { dialog?.dismiss() }

                    dialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }

                    val builder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
                    // Cancelable, unlike the open-settings dialog, so back or a touch outside also
                    // closes it.
                    builder.setCancelable(true)
                    builder.setView(dialogView)
                    builder.setOnDismissListener { }

                    dialog = builder.create()
                    dialog.show()

                } else {

                    // An earlier open-settings dialog is cancelled, then openAppSettingsDialog is
                    // replaced by the new one.
                    openAppSettingsDialog?.let {
                        if (it.isShowing) {
                            it.cancel()
                        }
                    }

                    val dialogView = layoutInflater
                        .inflate(R.layout.dialog_yes_no, findViewById(R.id.settingsClytMain), false)

                    dialogView.findViewById<View>(R.id.dialogYesNoLlytTitle).visibility = View.GONE

                    val tvMessage = dialogView.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage)
                    tvMessage.text = getString(R.string.open_app_settings_for_images)

                    val btnNo = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
                    val btnYes = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)

                    btnYes.text = getString(R.string.OPEN_SETTINGS)
                    // OpenAppSettingsClickListener gets 0 for the Yes button and 1 for the No
                    // button, each together with this activity.
                    btnYes.setOnClickListener(OpenAppSettingsClickListener(0, this))

                    btnNo.text = getString(R.string.CANCEL)
                    btnNo.setOnClickListener(OpenAppSettingsClickListener(1, this))

                    val builder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
                    builder.setView(dialogView)
                    // Not cancelable, so one of the two buttons has to be pressed.
                    builder.setCancelable(false)

                    openAppSettingsDialog = builder.create()
                    openAppSettingsDialog?.show()

                }

            }

        }

    }

    //Settings images
    private var selectedImage: PrayerTimeEnum? = null

    /**
     * Click handler for the six image buttons, matched by view id. Any other id keeps the previous
     * selectedImage. The picker opens here only when storage access is already available;
     * otherwise opening waits for onRequestPermissionsResult.
     */
    fun onSettingsChangeImageClick(view: View) {

        when (view.id) {

            R.id.settingsBtnFajr -> selectedImage = PrayerTimeEnum.FAJR
            R.id.settingsBtnSun -> selectedImage = PrayerTimeEnum.SUN
            R.id.settingsBtnDhuhr -> selectedImage = PrayerTimeEnum.DHUHR
            R.id.settingsBtnAsr -> selectedImage = PrayerTimeEnum.ASR
            R.id.settingsBtnMaghrib -> selectedImage = PrayerTimeEnum.MAGHRIB
            R.id.settingsBtnIsha -> selectedImage = PrayerTimeEnum.ISHA

        }

        //-- request storage permission
        var isGranted = false

        // Below API 23 permissions are granted at install, so isGranted becomes true without
        // checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val writeStorageCheckPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            val readStorageCheckPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )

            val listPermissionsNeeded = ArrayList<String>()

            if (writeStorageCheckPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            if (readStorageCheckPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            // Example: both granted gives an empty list and the picker opens at once. If one is
            // missing, a request starts with code 16 and isGranted stays false.
            if (listPermissionsNeeded.isEmpty()) {
                isGranted = true
            } else {
                val permissionArray = listPermissionsNeeded.toTypedArray()
                ActivityCompat.requestPermissions(
                    this,
                    permissionArray,
                    16
                )
            }

        } else {
            isGranted = true
        }

        if (isGranted) {

            // Same picker intent and request code as in onRequestPermissionsResult; both must
            // match the 1007 branch of onActivityResult.
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"

            startActivityForResult(
                intent,
                1007
            )

        }

    }


    /**
     * Clears a prayer's background by writing an empty path through its Update*BgCallable.
     * BgImageReset with the same index (Fajr 0 to Isha 5) then clears the button on the main
     * thread. setResult runs before the id is checked, so it also runs for an id not listed here.
     */
    fun onSettingsDeleteImageClick(view: View) {

        setResult(Activity.RESULT_OK)

        when (view.id) {

            //FAJR
            R.id.settingsImgFajrDeleteBtn -> {

                Single.fromCallable(
                    UpdateFajrBgCallable(
                        NVDatabase.getInstance().userSettingsDao(),
                        ""
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent(
                        BgImageReset(0, this)
                    )
                    .subscribe()

            }

            //SUN
            R.id.settingsImgSunDeleteBtn -> {

                Single.fromCallable(
                    UpdateSunBgCallable(
                        NVDatabase.getInstance().userSettingsDao(),
                        ""
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent(
                        BgImageReset(1, this)
                    )
                    .subscribe()

            }

            //DHUHR
            R.id.settingsImgDhuhrDeleteBtn -> {

                Single.fromCallable(
                    UpdateDhuhrBgCallable(
                        NVDatabase.getInstance().userSettingsDao(),
                        ""
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent(
                        BgImageReset(2, this)
                    )
                    .subscribe()

            }

            //ASR
            R.id.settingsImgAsrDeleteBtn -> {

                Single.fromCallable(
                    UpdateAsrBgCallable(
                        NVDatabase.getInstance().userSettingsDao(),
                        ""
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent(
                        BgImageReset(3, this)
                    )
                    .subscribe()

            }

            //MAGHRIB
            R.id.settingsImgMaghribDeleteBtn -> {

                Single.fromCallable(
                    UpdateMaghribBgCallable(
                        NVDatabase.getInstance().userSettingsDao(),
                        ""
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent(
                        BgImageReset(4, this)
                    )
                    .subscribe()

            }

            //ISHA
            R.id.settingsImgIshaDeleteBtn -> {

                Single.fromCallable(
                    UpdateIshaBgCallable(
                        NVDatabase.getInstance().userSettingsDao(),
                        ""
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent(
                        BgImageReset(5, this)
                    )
                    .subscribe()

            }

        }

    }

    /**
     * Restores a prayer's default background. The path stored in namaz_vaktim_pref under that
     * prayer's default key is written to the database. BgImageLoader with the matching index then
     * reads the same key again to show it. setResult(RESULT_OK) runs before the id is checked.
     */
    fun onSettingsRefreshImageClick(view: View) {

        setResult(Activity.RESULT_OK)

        when (view.id) {

            //FAJR
            R.id.settingsImgFajrRefreshBtn -> {

                // The preference is read on the main thread while the chain is built; only the
                // database write runs on the IO scheduler.
                disposables.add(
                    Single.fromCallable(
                        UpdateFajrBgCallable(
                            NVDatabase.getInstance().userSettingsDao(),
                            applicationContext
                                .getSharedPreferences(
                                    "namaz_vaktim_pref",
                                    Context.MODE_PRIVATE
                                )
                                .getString(
                                    "defaultFajrBg",
                                    ""
                                )!!
                        )

                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent(
                            BgImageLoader(0, this)
                        )
                        .subscribe()
                )

            }

            //SUN
            R.id.settingsImgSunRefreshBtn -> {

                disposables.add(
                    Single.fromCallable(
                        UpdateSunBgCallable(
                            NVDatabase.getInstance().userSettingsDao(),
                            applicationContext
                                .getSharedPreferences(
                                    "namaz_vaktim_pref",
                                    Context.MODE_PRIVATE
                                )
                                .getString(
                                    "defaultSunBg",
                                    ""
                                )!!
                        )

                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent(
                            BgImageLoader(1, this)
                        )
                        .subscribe()
                )

            }

            //DHUHR
            R.id.settingsImgDhuhrRefreshBtn -> {

                disposables.add(
                    Single.fromCallable(
                        UpdateDhuhrBgCallable(
                            NVDatabase.getInstance().userSettingsDao(),
                            applicationContext
                                .getSharedPreferences(
                                    "namaz_vaktim_pref",
                                    Context.MODE_PRIVATE
                                )
                                .getString(
                                    "defaultDhuhrBg",
                                    ""
                                )!!
                        )

                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent(
                            BgImageLoader(2, this)
                        )
                        .subscribe()
                )

            }

            //ASR
            R.id.settingsImgAsrRefreshBtn -> {

                disposables.add(
                    Single.fromCallable(
                        UpdateAsrBgCallable(
                            NVDatabase.getInstance().userSettingsDao(),
                            applicationContext
                                .getSharedPreferences(
                                    "namaz_vaktim_pref",
                                    Context.MODE_PRIVATE
                                )
                                .getString(
                                    "defaultAsrBg",
                                    ""
                                )!!
                        )

                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent(
                            BgImageLoader(3, this)
                        )
                        .subscribe()
                )

            }

            //MAGHRIB
            R.id.settingsImgMaghribRefreshBtn -> {

                disposables.add(
                    Single.fromCallable(
                        UpdateMaghribBgCallable(
                            NVDatabase.getInstance().userSettingsDao(),
                            applicationContext
                                .getSharedPreferences(
                                    "namaz_vaktim_pref",
                                    Context.MODE_PRIVATE
                                )
                                .getString(
                                    "defaultMaghribBg",
                                    ""
                                )!!
                        )

                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent(
                            BgImageLoader(4, this)
                        )
                        .subscribe()
                )

            }

            //ISHA
            R.id.settingsImgIshaRefreshBtn -> {

                disposables.add(
                    Single.fromCallable(
                        UpdateIshaBgCallable(
                            NVDatabase.getInstance().userSettingsDao(),
                            applicationContext
                                .getSharedPreferences(
                                    "namaz_vaktim_pref",
                                    Context.MODE_PRIVATE
                                )
                                .getString(
                                    "defaultIshaBg",
                                    ""
                                )!!
                        )

                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent(
                            BgImageLoader(5, this)
                        )
                        .subscribe()
                )

            }

        }

    }

    /**
     * onStart runs on every return to the foreground, so the slide-up transition is requested each
     * time, not only at launch.
     */
    override fun onStart() {
        super.onStart()
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }


    /**
     * Shared click handler for the Samsung battery button, the close button, the
     * battery-optimization button and the verse-voice row; other ids do nothing.
     */
    fun onSettingsClick(view: View) {
        when (view.id) {

            R.id.settingsTvUnmonitoredAppsBtn -> {

                // Holds one explicit component for Samsung's battery screen. Entries added to this
                // array are tried in order.
                val intents = arrayOf(
                    // Samsung
                    Intent().setComponent(
                        ComponentName(
                            "com.samsung.android.lool",
                            "com.samsung.android.sm.ui.battery.BatteryActivity"
                        )
                    )

                )

                // resolveActivity checks each intent before it is started. The loop stops at the
                // first intent that resolves, whether starting it succeeds or throws. If none
                // resolves, nothing happens.
                for (intent in intents) {
                    val resolveInfo = NVApp.getInstance().packageManager
                        .resolveActivity(
                            intent,
                            PackageManager.MATCH_DEFAULT_ONLY
                        )

                    if (resolveInfo != null) {
                        try {
                            startActivity(intent)
                            break
                        } catch (e: ActivityNotFoundException) {
                            Logger.debug("Smart manager not installed on this device")
                            break
                        }
                    }
                }

            }

            // finish() plays the slide-down exit from its override.
            R.id.settingsImgCloseBtn -> {
                finish()
            }

            R.id.settingsTvIgnoringBatteryBtn -> {
                PermissionUtils.requestIgnoreBatteryOptimization(this)
            }

            R.id.settingsTvVerseVoiceBtn -> {

                // The list index is the VoiceEnum ordinal. The dialog opens on the stored voice's
                // ordinal, and the save maps indexes 0 to 4 back to YC, OS, DK, ID and TA.
                // R.array.voices must therefore list the voices in enum order.
                val builder = AlertDialog.Builder(this, R.style.AlertSingleChoiceDialogStyle)
                builder.setTitle(R.string.voices)
                builder.setCancelable(true)

                val voices = resources.getStringArray(R.array.voices)
                // Reading userSettings needs the onCreate query to have finished.
                selectedVoice = userSettings.voiceEnum!!.ordinal

                // Tapping an item only updates selectedVoice; nothing is saved until SELECT.
                // Example: choosing the third entry sets selectedVoice to 2, which SELECT turns
                // into VoiceEnum.DK.
                builder.setSingleChoiceItems(
                    voices,
                    selectedVoice,
                    { dialog, which ->
                        selectedVoice = which
                    }
                )

                builder.setPositiveButton(
                    R.string.SELECT,
                    DialogInterface.OnClickListener { dialog, which ->

                        userSettings.voiceEnum = when (selectedVoice) {

                            0 -> VoiceEnum.YC

                            1 -> VoiceEnum.OS

                            2 -> VoiceEnum.DK

                            3 -> VoiceEnum.ID

                            4 -> VoiceEnum.TA

                            else -> null

                        }!!

                        // The whole userSettings object, not just the voice, is written back. The
                        // label changes only after the write completes.
                        disposables.add(
                            Completable.fromCallable(
                                UpdateUserSettingsCallable(
                                    NVDatabase.getInstance().userSettingsDao(),
                                    userSettings
                                )
                            )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    Action {
                                        // Same name table as in onCreate; keep both in step.
                                        findViewById<AppCompatTextView>(R.id.settingsTvVerseVoice).text =
                                            when (userSettings.voiceEnum!!) {
                                                VoiceEnum.YC -> "Yaşar Çuhadar"
                                                VoiceEnum.OS -> "Hafız Osman Şahin"
                                                VoiceEnum.DK -> "Davut Kaya"
                                                VoiceEnum.ID -> "İshak Danış"
                                                VoiceEnum.TA -> "Tayyar Altıkulaç"
                                            }
                                    }
                                )
                        )

                    }
                )

                // Cancel only closes the dialog and leaves userSettings.voiceEnum unchanged.
                // selectedVoice is reset from it the next time the dialog opens.
                builder.setNegativeButton(R.string.CANCEL, NoOpClickListener)

                builder.show()

            }

        }
    }
}
