/*
 * Shows a bottom sheet for one prayer time at one location, where the user sets two alarm slots,
 * "on time" and "before time". Each slot gets a sound type (muted, adhan or a device sound), and
 * the before-time slot also gets a lead time in minutes. newInstance packs the location, the
 * prayer time and a prayer index into arguments; onCreate unpacks them and builds an ExoPlayer and
 * the device's default alarm Ringtone for previews. onViewCreated loads the stored AlarmSettings
 * off the main thread, wraps them in myLocationAlarm, fills the views and wires every button to
 * AlarmSettingsClickListener, which calls playPreviewSound, applyAlarmType, pickAlarmSound or
 * adjustBeforeAlarmMinutes. The shared state is myLocationAlarm, which only the database callback
 * assigns, plus the remembered per-slot sound paths and the view cache. Picker results return
 * through onActivityResult (request codes 13 and 14), and storage permission results through
 * onRequestPermissionsResult (code 16).
 */
package alarmsettings.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import io.reactivex.internal.operators.maybe.MaybeCallbackObserver
import io.reactivex.internal.operators.maybe.MaybeObserveOn
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

import app.image.request.PermissionUtils

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.activities.SetAlarmsIntroActivity
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTimeEnum
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTypeEnum
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.MyLocationAlarm
import tr.gov.elbedor.namazvaktim.models.PrayerTime

/**
 * Listens to its own ExoPlayer through Player.EventListener so the play and pause icons follow the
 * playback state. Create it through newInstance: onCreate casts the arguments without checks and
 * needs all three keys present.
 */
class SetAlarmBottomSheet : BottomSheetDialogFragment(), Player.EventListener {
    /**
     * Maps view id to the view found for it. findViewCached creates it lazily and onDestroyView
     * empties it, so entries never outlive the view hierarchy they came from.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Set from the arguments in onCreate. Its id, district and timeZone are read with !! when the
     * settings arrive, and its timeZone is used for every displayed time.
     */
    lateinit var myLocation: MyLocation
    /**
     * Assigned only in the database success callback in onViewCreated. Click handlers that read it
     * before the query emits, or when no row exists, throw UninitializedPropertyAccessException.
     * onActivityResult checks isInitialized for this reason.
     */
    lateinit var myLocationAlarm: MyLocationAlarm
    lateinit var prayerTime: PrayerTime
    /**
     * Decoded in onCreate from an int argument in 0..5. It picks the title, the adhan label and
     * the prayer passed into MyLocationAlarm.
     */
    private lateinit var prayerTimeEnum: PrayerTimeEnum
    /**
     * Built once in onCreate and reused for every media source in playPreviewSound.
     */
    private lateinit var dataSourceFactory: DefaultDataSourceFactory
    /**
     * Previews every sound path except the default alarm alias. It is built with alarm usage in
     * onCreate, stopped in onPause, onStop and applyAlarmType, and released in onDestroy.
     */
    lateinit var soundPlayer: SimpleExoPlayer
    val disposables = CompositeDisposable()
    /**
     * The actual sound behind the device's default alarm setting, or null when none is set or the
     * lookup threw.
     */
    private var ringtoneUri: Uri? = null
    /**
     * Previews the default alarm alias in playPreviewSound. It stays null when ringtoneUri is
     * null, and those previews then do nothing.
     */
    var ringtone: Ringtone? = null
    /**
     * The slot that asked for the picker. It is kept so that, after the permission round trip,
     * onRequestPermissionsResult reopens the picker for the same slot. pickAlarmSound sets it
     * before it can request permissions, which keeps the lateinit read in the callback valid.
     */
    private lateinit var choosedAlarm: AlarmTimeEnum
    /**
     * The settings alias for the default alarm, not a concrete sound file. playPreviewSound
     * compares a path's string form against it to send playback to the Ringtone instead of
     * ExoPlayer.
     */
    private val defaultRingtoneUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
    /**
     * Last device sound for the on-time slot. It starts at the default alias and is updated by the
     * picker result or by updateSoundButtons. It is restored when the slot switches back to PHONE
     * after a mute or adhan choice.
     */
    private var onTimeSoundPath: String? = defaultRingtoneUri.toString()
    /**
     * Same role as onTimeSoundPath, for the before-time slot.
     */
    private var beforeTimeSoundPath: String? = defaultRingtoneUri.toString()

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     * Changing one side alone breaks the lookup.
     */
    private val locationKey = "location"
    private val prayerTimeKey = "prayerTime"
    private val prayerTimeEnumKey = "prayerTimeEnum"

    /**
     * 24-hour clock with zero-padded fields, so 5:07 in the evening prints as "17:07".
     */
    private val timeFormatter: DateTimeFormatter = DateTimeFormat.forPattern("HH:mm")

    /**
     * Each permission dialog keeps its own reference so a repeated denial can close the old copy
     * before showing a new one.
     */
    private var storagePermissionDialog: AlertDialog? = null
    private var settingsPermissionDialog: AlertDialog? = null
    /**
     * Holds whichever battery or brand dialog is currently shown. Only one is kept at a time: both
     * builders cancel the previous one first. BatteryOptimizationClickListener closes it through
     * this field.
     */
    var dialog: AlertDialog? = null

    /**
     * Toggles the preview for one slot. A null or empty path returns at once, and resolveSoundPath
     * yields "" for MUTED, so a muted slot never plays. Example: on-time PHONE with a content URI
     * while idle builds a source, starts playback and shows pause on the on-time button only; a
     * second tap shows play and stops with reset.
     */
    fun playPreviewSound(path: String?, alarmTimeEnum: AlarmTimeEnum) {
        if (path.isNullOrEmpty()) return
        val isNotDefaultRingtone = path != defaultRingtoneUri.toString()
        if (isNotDefaultRingtone) {
            // The result of soundPlayer.isPlaying chooses between the branch that shows the pause icon
            // and the branch that shows the play icon.
            if (!soundPlayer.isPlaying) {
                val soundUri = Uri.parse(path)
                val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory())
                    .createMediaSource(MediaItem.fromUri(soundUri))

                // The source is replaced on every start, because stop(true) in the other branch
                // and elsewhere clears the previous one.
                soundPlayer.setMediaSource(mediaSource)

                // prepare loads the source and playWhenReady starts it once ready. When it reaches
                // STATE_READY, onPlaybackStateChanged stops any ringtone preview still sounding.
                soundPlayer.prepare()
                soundPlayer.playWhenReady = true

                // findViewCached returns the button itself, and findViewById on a view whose id
                // matches returns that same view, so the chain only casts it to
                // AppCompatImageButton.
                if (alarmTimeEnum == AlarmTimeEnum.ONTIME)
                    findViewCached(R.id.setAlarmBtnOnTimePlay)
                        ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnOnTimePlay)
                        ?.setImageDrawable(
                            NVApp.getInstance().getDrawable(R.drawable.ic_alarm_pause)
                        )
                else if (alarmTimeEnum == AlarmTimeEnum.BEFORETIME)
                    findViewCached(R.id.setAlarmBtnBeforeTimePlay)
                        ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnBeforeTimePlay)
                        ?.setImageDrawable(
                            NVApp.getInstance().getDrawable(R.drawable.ic_alarm_pause)
                        )
            } else {
                if (alarmTimeEnum == AlarmTimeEnum.ONTIME)
                    findViewCached(R.id.setAlarmBtnOnTimePlay)
                        ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnOnTimePlay)
                        ?.setImageDrawable(
                            NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
                        )
                else if (alarmTimeEnum == AlarmTimeEnum.BEFORETIME)
                    findViewCached(R.id.setAlarmBtnBeforeTimePlay)
                        ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnBeforeTimePlay)
                        ?.setImageDrawable(
                            NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
                        )
                // Resetting moves the player to STATE_IDLE, which also makes
                // onPlaybackStateChanged reset both icons.
                soundPlayer.stop(true)
            }
        } else {
            // The default alarm sound is previewed through the Ringtone built in onCreate. Each
            // tap toggles it between playing and stopped and swaps the icon to match. With no
            // default alarm sound on the device there is no ringtone, and nothing to preview.
            if (ringtone == null) return
            // The !! is reached only after the null return above, so it cannot fail on a missing
            // ringtone.
            if (!ringtone?.isPlaying!!) {
                ringtone?.play()
                if (alarmTimeEnum == AlarmTimeEnum.ONTIME)
                    findViewCached(R.id.setAlarmBtnOnTimePlay)
                        ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnOnTimePlay)
                        ?.setImageDrawable(
                            NVApp.getInstance().getDrawable(R.drawable.ic_alarm_pause)
                        )
                else if (alarmTimeEnum == AlarmTimeEnum.BEFORETIME)
                    findViewCached(R.id.setAlarmBtnBeforeTimePlay)
                        ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnBeforeTimePlay)
                        ?.setImageDrawable(
                            NVApp.getInstance().getDrawable(R.drawable.ic_alarm_pause)
                        )
            } else {
                ringtone?.stop()
                if (alarmTimeEnum == AlarmTimeEnum.ONTIME)
                    findViewCached(R.id.setAlarmBtnOnTimePlay)
                        ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnOnTimePlay)
                        ?.setImageDrawable(
                            NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
                        )
                else if (alarmTimeEnum == AlarmTimeEnum.BEFORETIME)
                    findViewCached(R.id.setAlarmBtnBeforeTimePlay)
                        ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnBeforeTimePlay)
                        ?.setImageDrawable(
                            NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
                        )
            }
        }
    }

    // Falls back to a default sound path when no path is stored
    fun resolveSoundPath(path: String?, alarmTypeEnum: AlarmTypeEnum): String? {
        // Example: a null path with ADHAN gives myLocationAlarm.defaultAdhanPath, with PHONE the
        // default alarm alias, and with MUTED "", which playPreviewSound then ignores. A non-empty
        // path is returned unchanged whatever the type.
        if (path.isNullOrEmpty()) {
            return when (alarmTypeEnum) {
                AlarmTypeEnum.MUTED -> ""
                AlarmTypeEnum.ADHAN -> myLocationAlarm.defaultAdhanPath
                AlarmTypeEnum.PHONE -> defaultRingtoneUri.toString()
            }
        }
        return path
    }

    /**
     * Replaces any open dialog in `dialog` with the battery-optimization prompt. It is not
     * cancelable and only its Yes button has a listener, so that button is the only way to close
     * it. onResume calls it after a short delay.
     */
    private fun showIgnoringBatteryDialog() {
        if (dialog != null && dialog!!.isShowing) dialog!!.cancel()
        dialog = null
        val dialogView =
            layoutInflater.inflate(R.layout.dialog_ignoring_battery, findViewCached(R.id.mainFrameLayout) as FrameLayout?, false)
        val dialogIgnoringBatteryBtnYes = dialogView.findViewById<AppCompatButton>(R.id.dialogIgnoringBatteryBtnYes)
        dialogIgnoringBatteryBtnYes.setOnClickListener(BatteryOptimizationClickListener())

        // context!! throws if the fragment is detached when this runs. onResume wraps the call in
        // a try for that case.
        val builder = AlertDialog.Builder(context!!, R.style.CustomAlertDialogStyle)
        builder.setView(dialogView)
        builder.setCancelable(false)
        dialog = builder.create()
        dialog?.show()
    }

    /**
     * Returns the Fragment default answer unchanged.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        n0.log.Logger.debug("asd")
        return super.shouldShowRequestPermissionRationale(permission)
    }

    /**
     * Runs in order: intro check, argument decoding, player setup, then ringtone lookup. The
     * arguments must be decoded before onViewCreated, which reads myLocation, prayerTime and
     * prayerTimeEnum.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetFragmentStyle)

        val prefs = requireContext().getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
        val isAlarmIntroSkipped = prefs.getBoolean("isAlarmIntroSkipped", false)
        // Until the preference flag is set, each creation first opens SetAlarmsIntroActivity with
        // no transition animation.
        if (!isAlarmIntroSkipped) {
            requireActivity().startActivity(Intent(requireActivity(), SetAlarmsIntroActivity::class.java))
            requireActivity().overridePendingTransition(0, 0)
            // Emits once after one second, and observeOn moves that emission to the main thread,
            // so SetAlarmIntroFirstEventFunction runs there. subscribe() has no handlers, so the
            // timer does nothing besides that function.
            Observable.timer(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(SetAlarmIntroFirstEventFunction)
                .subscribe()
        }

        val args = arguments
        // With no arguments the lateinit fields stay unset, and the first read in onViewCreated
        // throws.
        if (args != null) {
            myLocation = args.getSerializable(locationKey) as MyLocation
            prayerTime = args.getSerializable(prayerTimeKey) as PrayerTime
            // Example: 3 becomes ASR. A missing key gives the default -1, which falls to else, and
            // the !! then throws NullPointerException, so callers must pass 0..5.
            prayerTimeEnum =
                when (args.getInt(prayerTimeEnumKey, -1)) {
                    0 -> PrayerTimeEnum.FAJR
                    1 -> PrayerTimeEnum.SUN
                    2 -> PrayerTimeEnum.DHUHR
                    3 -> PrayerTimeEnum.ASR
                    4 -> PrayerTimeEnum.MAGHRIB
                    5 -> PrayerTimeEnum.ISHA
                    else -> null
                }!!
        }

        // The user agent combines the app context with NVApp's simple class name. The factory
        // opens asset, file and content URIs for previews.
        dataSourceFactory =
            DefaultDataSourceFactory(
                requireActivity().baseContext,
                Util.getUserAgent(requireActivity().baseContext, NVApp::class.java.simpleName)
            )

        soundPlayer = SimpleExoPlayer.Builder(requireActivity().baseContext).build()
        // Alarm usage makes the preview play on the alarm stream, at alarm volume, as the real
        // alarm would.
        soundPlayer.setAudioAttributes(com.google.android.exoplayer2.audio.AudioAttributes.Builder().setUsage(C.USAGE_ALARM).build())
        // Registers this fragment, so onPlaybackStateChanged and onPlayerError receive this
        // player's events.
        soundPlayer.addListener(this)

        // Any failure here is logged and leaves ringtone null, so default-alarm previews simply do
        // nothing rather than crash creation.
        try {
            ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
                context,
                RingtoneManager.TYPE_ALARM
            )
            if (ringtoneUri != null) {
                // Set to alarm usage so the default-alarm preview uses the same stream as the
                // ExoPlayer preview.
                ringtone = RingtoneManager.getRingtone(context, ringtoneUri)
                ringtone?.audioAttributes =
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
            }
        } catch (ex: Exception) {
            n0.log.Logger.logThrowable(ex)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached here; the bottom sheet dialog adds the view itself.
        return inflater.inflate(R.layout.fragment_bottomsheet_set_alarms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Maybe emits the stored row for this location, or completes empty when none exists. On
        // empty, the success lambda never runs and myLocationAlarm stays unset. The location id is
        // narrowed from its stored type with toInt().
        val alarmSettingsMaybe = NVDatabase.getInstance()
            .alarmSettingsDao()
            .getAlarmSettingsByLid(myLocation.id!!.toInt())
            .subscribeOn(Schedulers.io())

        // The observer is built before subscribing so the same object can be added to disposables
        // afterwards; MaybeCallbackObserver is itself a Disposable.
        val observer = MaybeCallbackObserver<AlarmSettings>(
            { alarmSettings ->
                myLocationAlarm =
                    MyLocationAlarm(
                        myLocation.id!!.toInt(),
                        myLocation.district!!,
                        myLocation.timeZone!!,
                        alarmSettings!!,
                        prayerTime,
                        prayerTimeEnum
                    )
                findViewCached(R.id.setAlarmTvDistrict)?.findViewById<TextView>(R.id.setAlarmTvDistrict)?.text =
                    myLocation.district

                // The String.format calls only pass the resource text through with the default
                // locale; no arguments are substituted.
                findViewCached(R.id.setAlarmTvPrayerTimeTitle)?.findViewById<TextView>(R.id.setAlarmTvPrayerTimeTitle)?.text =
                    when (prayerTimeEnum) {
                        PrayerTimeEnum.FAJR -> String.format(
                            Locale.getDefault(),
                            requireActivity().baseContext.getString(R.string.FAJR)
                        )
                        PrayerTimeEnum.SUN -> String.format(
                            Locale.getDefault(),
                            requireActivity().baseContext.getString(R.string.SUN)
                        )
                        PrayerTimeEnum.DHUHR -> String.format(
                            Locale.getDefault(),
                            requireActivity().baseContext.getString(R.string.DHUHR)
                        )
                        PrayerTimeEnum.ASR -> String.format(
                            Locale.getDefault(),
                            requireActivity().baseContext.getString(R.string.ASR)
                        )
                        PrayerTimeEnum.MAGHRIB -> String.format(
                            Locale.getDefault(),
                            requireActivity().baseContext.getString(R.string.MAGHRIB)
                        )
                        PrayerTimeEnum.ISHA -> String.format(
                            Locale.getDefault(),
                            requireActivity().baseContext.getString(R.string.ISHA)
                        )
                        else -> null
                    }!!

                // time is the prayer's instant and min the stored lead time. Both are displayed by
                // updateTimeTexts.
                val time = myLocationAlarm.time
                val min = myLocationAlarm.beforeAlarmMin!!

                val setAlarmTvOnTime = findViewCached(R.id.setAlarmTvOnTime)?.findViewById<AppCompatTextView>(R.id.setAlarmTvOnTime)
                val setAlarmTvBeforeTime =
                    findViewCached(R.id.setAlarmTvBeforeTime)?.findViewById<AppCompatTextView>(R.id.setAlarmTvBeforeTime)
                val setAlarmTvBeforeTimeMinutes =
                    findViewCached(R.id.setAlarmTvBeforeTimeMinutes)?.findViewById<AppCompatTextView>(R.id.setAlarmTvBeforeTimeMinutes)

                // The three text views are unwrapped with !!, so the layout must contain them by
                // these ids.
                updateTimeTexts(
                    time,
                    min,
                    setAlarmTvOnTime!!,
                    setAlarmTvBeforeTime!!,
                    setAlarmTvBeforeTimeMinutes!!
                )

                // Applies each slot's stored type so the right toggle is checked, the select-sound
                // button shows or hides, and the label matches. For PHONE it also restores the
                // remembered device sound path.
                updateSoundButtons(
                    AlarmTimeEnum.ONTIME,
                    myLocationAlarm.alarmTypeEnumOnTime!!,
                    findViewCached(R.id.setAlarmTvOnTimeSelectSoundBtn)?.findViewById(R.id.setAlarmTvOnTimeSelectSoundBtn),
                    findViewCached(R.id.setAlarmTvOnTimeSelectedSoundStr)?.findViewById(R.id.setAlarmTvOnTimeSelectedSoundStr)
                )

                updateSoundButtons(
                    AlarmTimeEnum.BEFORETIME,
                    myLocationAlarm.alarmTypeEnumBeforeTime!!,
                    findViewCached(R.id.setAlarmTvBeforeTimeSelectSoundBtn)?.findViewById(R.id.setAlarmTvBeforeTimeSelectSoundBtn),
                    findViewCached(R.id.setAlarmTvBeforeTimeSelectedSoundStr)?.findViewById(R.id.setAlarmTvBeforeTimeSelectedSoundStr)
                )
            },
            Functions.ON_ERROR_MISSING,
            Functions.EMPTY_ACTION
        )
        // Deliver the stored settings on the main thread
        MaybeObserveOn<AlarmSettings>(alarmSettingsMaybe, AndroidSchedulers.mainThread()).subscribe(observer)
        // Disposing it in onDestroy cancels a pending query, so the callback cannot reach views of
        // a destroyed fragment.
        disposables.add(observer)

        // Each control gets an AlarmSettingsClickListener carrying one action constant, and its
        // onClick dispatches on that constant. Views missing from the layout are skipped by the
        // safe calls.
        findViewCached(R.id.setAlarmTvOnTimeSelectSoundBtn)?.findViewById<TextView>(R.id.setAlarmTvOnTimeSelectSoundBtn)
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.ON_TIME_SET_PICK_SOUND)
            )

        findViewCached(R.id.setAlarmTvBeforeTimeSelectSoundBtn)?.findViewById<TextView>(
            R.id.setAlarmTvBeforeTimeSelectSoundBtn
        )
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.BEFORE_TIME_SET_PICK_SOUND)
            )

        // The mute, adhan and phone buttons of each slot act as a choice group: updateSoundButtons
        // marks the selected one with isChecked.
        findViewCached(R.id.setAlarmBtnOnTimeMuted)?.findViewById<Button>(R.id.setAlarmBtnOnTimeMuted)
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.ON_TIME_ALARM_SEL_MUTE)
            )

        findViewCached(R.id.setAlarmBtnOnTimeAdhan)?.findViewById<Button>(R.id.setAlarmBtnOnTimeAdhan)
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.ON_TIME_ALARM_SEL_ADHAN)
            )

        findViewCached(R.id.setAlarmBtnOnTimePhone)?.findViewById<Button>(R.id.setAlarmBtnOnTimePhone)
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.ON_TIME_ALARM_SEL_SOUND)
            )

        findViewCached(R.id.setAlarmBtnBeforeTimeMuted)
            ?.findViewById<Button>(R.id.setAlarmBtnBeforeTimeMuted)
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.BEFORE_TIME_ALARM_SEL_MUTE)
            )

        findViewCached(R.id.setAlarmBtnBeforeTimeAdhan)
            ?.findViewById<Button>(R.id.setAlarmBtnBeforeTimeAdhan)
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.BEFORE_TIME_ALARM_SEL_ADHAN)
            )

        findViewCached(R.id.setAlarmBtnBeforeTimePhone)
            ?.findViewById<Button>(R.id.setAlarmBtnBeforeTimePhone)
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.BEFORE_TIME_ALARM_SEL_SOUND)
            )

        // Both play buttons resolve their slot's path at click time, so a sound picked after
        // loading is previewed without rewiring.
        findViewCached(R.id.setAlarmBtnOnTimePlay)?.findViewById<ImageButton>(R.id.setAlarmBtnOnTimePlay)
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.ON_TIME_ALARM_PLAY)
            )

        findViewCached(R.id.setAlarmBtnBeforeTimePlay)
            ?.findViewById<ImageButton>(R.id.setAlarmBtnBeforeTimePlay)
            ?.setOnClickListener(AlarmSettingsClickListener(SetAlarmClickListener.BEFORE_TIME_ALARM_PLAY))

        // Minus and plus move the lead time in steps of five minutes; adjustBeforeAlarmMinutes
        // enforces the limits.
        findViewCached(R.id.setAlarmBtnBeforeTimeMinus)
            ?.findViewById<ImageButton>(R.id.setAlarmBtnBeforeTimeMinus)
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.REDUCE_MINUTES)
            )

        findViewCached(R.id.setAlarmBtnBeforeTimePlus)?.findViewById<ImageButton>(
            R.id.setAlarmBtnBeforeTimePlus
        )
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.ADD_MINUTES)
            )

        findViewCached(R.id.setAlarmBtnCancel)?.findViewById<Button>(R.id.setAlarmBtnCancel)
            ?.setOnClickListener(
                AlarmSettingsClickListener(SetAlarmClickListener.DISMISS)
            )

        // Save goes to SetAlarmClickListener together with this fragment, not to the inner
        // listener, so the SAVE branch of AlarmSettingsClickListener is never reached from this
        // button.
        findViewCached(R.id.setAlarmBtnSave)?.findViewById<Button>(R.id.setAlarmBtnSave)
            ?.setOnClickListener(
                SetAlarmClickListener(SetAlarmClickListener.SAVE, this)
            )
    }

    /**
     * Stops both previews whenever the sheet loses focus, including when the picker activity or a
     * system settings screen opens. stop(true) clears the media source, so the next tap rebuilds
     * it.
     */
    override fun onPause() {
        soundPlayer.stop(true)
        ringtone?.stop()
        super.onPause()
    }

    /**
     * onStop can follow onPause with no resume between, so the same stops run again on an already
     * stopped player and ringtone.
     */
    override fun onStop() {
        soundPlayer.stop(true)
        ringtone?.stop()
        super.onStop()
    }

    /**
     * Records the slot, then opens the system alarm-sound picker when storage access is available.
     * Below API 23 permissions are granted at install, so the check is skipped there. Request code
     * 13 is the on-time slot and 14 the before-time slot, and onActivityResult uses these codes to
     * tell them apart. Otherwise it asks for the missing permissions under code 16.
     */
    fun pickAlarmSound(alarmTimeEnum: AlarmTimeEnum) {
        choosedAlarm = alarmTimeEnum
        val hasStoragePermissions =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || missingStoragePermissions(requireContext()).isEmpty()
        if (hasStoragePermissions) {
            val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
            intent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_TYPE,
                RingtoneManager.TYPE_ALARM
            )
            intent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_TITLE,
                getString(R.string.choose_alarm)
            )
            // The typed null selects the Parcelable overload of putExtra, so the picker opens with
            // no sound preselected.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, null as Parcelable?)
            if (alarmTimeEnum === AlarmTimeEnum.ONTIME) {
                startActivityForResult(intent, 13)
            } else {
                startActivityForResult(intent, 14)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reached only on API 23 and up with at least one permission missing. The list is
            // rebuilt so that only the ungranted ones are requested.
            val missingPermissions = missingStoragePermissions(context!!)
            if (missingPermissions.isNotEmpty()) {
                requestPermissions(missingPermissions.toTypedArray(), 16)
            }
        }
    }

    /**
     * Lists the storage permissions not yet granted, write before read; an empty list means both
     * are granted. Example: with only read granted the result is [WRITE_EXTERNAL_STORAGE].
     */
    private fun missingStoragePermissions(context: Context): ArrayList<String> {
        val writeResult = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        val permissions = ArrayList<String>()
        if (writeResult != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (readResult != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        return permissions
    }

    /**
     * Applies a step only when the result stays within 5..60 minutes inclusive; otherwise the tap
     * is ignored. Example: 10 + (-5) = 5 is kept, 5 + (-5) = 0 is rejected, and 60 + 5 = 65 is
     * rejected. It needs myLocationAlarm and the three time views to exist.
     */
    fun adjustBeforeAlarmMinutes(increment: Int) {
        val currentMin = myLocationAlarm.beforeAlarmMin!! + increment
        if (currentMin in 5..60) {
            myLocationAlarm.beforeAlarmMin = myLocationAlarm.beforeAlarmMin!! + increment
            updateTimeTexts(
                myLocationAlarm.time,
                myLocationAlarm.beforeAlarmMin!!,
                findViewCached(R.id.setAlarmTvOnTime)?.findViewById<AppCompatTextView>(R.id.setAlarmTvOnTime)!!,
                findViewCached(R.id.setAlarmTvBeforeTime)?.findViewById<AppCompatTextView>(R.id.setAlarmTvBeforeTime)!!,
                findViewCached(R.id.setAlarmTvBeforeTimeMinutes)?.findViewById<AppCompatTextView>(
                    R.id.setAlarmTvBeforeTimeMinutes
                )!!
            )
        }
    }

    /**
     * Reads the "title" column of the sound's content URI, and the cursor is closed by use. Any
     * exception falls back to the title of the device's default alarm ringtone, not the title of
     * this URI. Example: an empty cursor makes getString throw after moveToFirst fails, so the
     * default alarm's title is shown. When no title is found at all, the "choose alarm" text is
     * returned.
     */
    fun getRingtoneTitle(uri: Uri?): String {
        var title: String? = null
        try {
            if (uri != null) {
                val projection = arrayOf("title")
                val cursor: Cursor? = requireActivity().contentResolver.query(uri, projection, null, null, null)
                if (cursor != null) {
                    cursor.use {
                        val titleIndex = cursor.getColumnIndexOrThrow("title")
                        cursor.moveToFirst()
                        title = cursor.getString(titleIndex)
                    }
                }
            }
        } catch (e: Exception) {
            val currentContext = context
            if (ringtone != null && currentContext != null)
                title = ringtone!!.getTitle(currentContext)
        }

        if (title != null)
            return title!!

        return getString(R.string.choose_alarm)
    }

    /**
     * Switches one slot to a new sound type. It first silences any preview and resets both play
     * icons, because the slot being changed may be the one playing. Then it records the type on
     * myLocationAlarm and refreshes that slot's controls through updateSoundButtons. On one device
     * brand, matched case-sensitively, it also shows a dialog until the user opts out.
     */
    fun applyAlarmType(
        alarmTimeEnum: AlarmTimeEnum,
        alarmTypeEnum: AlarmTypeEnum,
        defaultAdhanTitle: AppCompatTextView?,
        soundTitle: AppCompatTextView?
    ) {
        findViewCached(R.id.setAlarmBtnOnTimePlay)?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnOnTimePlay)
            ?.setImageDrawable(
                NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
            )
        findViewCached(R.id.setAlarmBtnBeforeTimePlay)?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnBeforeTimePlay)
            ?.setImageDrawable(
                NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
            )
        // stop(false) keeps the media source, unlike the resets elsewhere; playPreviewSound
        // replaces the source on the next play anyway.
        soundPlayer.stop(false)
        ringtone?.stop()
        when (alarmTimeEnum) {
            AlarmTimeEnum.ONTIME -> myLocationAlarm.alarmTypeEnumOnTime = alarmTypeEnum
            AlarmTimeEnum.BEFORETIME -> myLocationAlarm.alarmTypeEnumBeforeTime = alarmTypeEnum
        }
        updateSoundButtons(alarmTimeEnum, alarmTypeEnum, defaultAdhanTitle, soundTitle)

        // Shows the brand dialog only while the opt-out flag is unset. The flag is written only by
        // that dialog's Yes button.
        if (context!!
                .getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                .getBoolean("isUnmonitoredAppNotShowAgain", false).not() &&
            Build.BRAND.equals("samsung", false)
        ) {
            // Any dialog held in `dialog`, including the battery prompt, is cancelled so the field
            // tracks only the new one.
            if (dialog != null && dialog!!.isShowing) dialog!!.cancel()
            dialog = null
            val dialogView =
                layoutInflater.inflate(
                    R.layout.dialog_unmonitored,
                    findViewCached(R.id.mainFrameLayout) as FrameLayout?,
                    false
                )
            val dialogUnmonitoredBtnYes =
                dialogView.findViewById<AppCompatButton>(R.id.dialogUnmonitoredBtnYes)
            val dialogUnmonitoredBtnNo =
                dialogView.findViewById<AppCompatButton>(R.id.dialogUnmonitoredBtnNo)
            // One listener serves both buttons: Yes stores the opt-out and closes, No only closes.
            dialogUnmonitoredBtnYes.setOnClickListener(BatteryOptimizationClickListener())
            dialogUnmonitoredBtnNo.setOnClickListener(BatteryOptimizationClickListener())

            val builder = AlertDialog.Builder(context!!, R.style.CustomAlertDialogStyle)
            builder.setView(dialogView)
            // Unlike the battery prompt, this one may be dismissed by back or an outside tap,
            // which leaves the flag unset so it returns on the next type change.
            builder.setCancelable(true)
            dialog = builder.create()
            dialog?.show()
        }
    }

    /**
     * A source that cannot be opened or decoded ends here. Both icons go back to play because the
     * listener does not know which slot started playback.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        findViewCached(R.id.setAlarmBtnOnTimePlay)?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnOnTimePlay)
            ?.setImageDrawable(
                NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
            )
        findViewCached(R.id.setAlarmBtnBeforeTimePlay)?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnBeforeTimePlay)
            ?.setImageDrawable(
                NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
            )
    }

    /**
     * One handler for three buttons spread over two dialogs, dispatched by view id. Each branch
     * ends by cancelling `dialog`, so it relies on that field holding the dialog these buttons
     * came from.
     */
    inner class BatteryOptimizationClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.dialogIgnoringBatteryBtnYes -> {
                    // The system screen exists only from API 23. On older versions, Yes just
                    // closes the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (requireActivity().getSharedPreferences(
                                "namaz_vaktim_pref",
                                Context.MODE_PRIVATE
                            )
                                .getBoolean(
                                    "isIgnoringBatteryOptimizationsNotShowAgain",
                                    false
                                )
                                .not()
                        ) {
                            // The request-ignore-battery-optimizations screen needs a package: URI
                            // naming this app, so the data is set before launch.
                            requireActivity().startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                                data = Uri.parse("package:" + requireActivity().packageName)
                            })
                            // Setting the flag stops the delayed prompt in onResume from appearing
                            // again. apply() writes it asynchronously.
                            requireActivity().getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).run {
                                edit().putBoolean("isIgnoringBatteryOptimizationsNotShowAgain", true).apply()
                            }
                        }
                    }
                    dialog!!.cancel()
                }
                // Stores the opt-out so applyAlarmType stops showing this dialog.
                R.id.dialogUnmonitoredBtnYes -> {
                    requireActivity()
                        .getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("isUnmonitoredAppNotShowAgain", true)
                        .apply()

                    dialog!!.cancel()
                }
                R.id.dialogUnmonitoredBtnNo -> dialog!!.cancel()
            }
        }
    }

    /**
     * This keeps a slot's stored path in line with its type: MUTED stores "", ADHAN stores
     * defaultAdhanPath, and PHONE stores a device sound. The select-sound button is visible
     * only for PHONE.
     */
    fun updateSoundButtons(
        alarmTimeEnum: AlarmTimeEnum,
        alarmTypeEnum: AlarmTypeEnum,
        selectSoundBtn: AppCompatTextView?,
        selectedSoundStr: AppCompatTextView?
    ) {
        // Every branch reads or writes myLocationAlarm, so this must run after the database
        // callback has set it. MUTED and ADHAN hide the select-sound button and set a fixed label;
        // PHONE shows it and labels the slot with the device sound's title.
        when (alarmTypeEnum) {
            AlarmTypeEnum.MUTED -> {
                selectSoundBtn?.visibility = View.GONE
                selectedSoundStr?.text = getString(R.string.muted)
                // Both play icons are reset because a muted slot has nothing to preview.
                findViewCached(R.id.setAlarmBtnOnTimePlay)
                    ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnOnTimePlay)
                    ?.setImageDrawable(
                        NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
                    )
                findViewCached(R.id.setAlarmBtnBeforeTimePlay)
                    ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnBeforeTimePlay)
                    ?.setImageDrawable(
                        NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
                    )
                when (alarmTimeEnum) {
                    AlarmTimeEnum.ONTIME -> {
                        findViewCached(R.id.setAlarmBtnOnTimeMuted)
                            ?.findViewById<MaterialButton>(R.id.setAlarmBtnOnTimeMuted)
                            ?.isChecked = true
                        myLocationAlarm.alarmOnTimeSoundPath = ""
                    }
                    AlarmTimeEnum.BEFORETIME -> {
                        findViewCached(R.id.setAlarmBtnBeforeTimeMuted)
                            ?.findViewById<MaterialButton>(
                                R.id.setAlarmBtnBeforeTimeMuted
                            )?.isChecked = true
                        myLocationAlarm.alarmBeforeTimeSoundPath = ""
                    }
                }
            }
            AlarmTypeEnum.ADHAN -> {
                selectSoundBtn?.visibility = View.GONE
                // The adhan label follows the prayer this sheet was opened for, not the slot.
                selectedSoundStr?.text = when (prayerTimeEnum) {
                    PrayerTimeEnum.FAJR -> String.format(
                        Locale.getDefault(),
                        requireActivity().baseContext.getString(R.string.adhan_fajr)
                    )
                    PrayerTimeEnum.SUN -> String.format(
                        Locale.getDefault(),
                        requireActivity().baseContext.getString(R.string.adhan_sun)
                    )
                    PrayerTimeEnum.DHUHR -> String.format(
                        Locale.getDefault(),
                        requireActivity().baseContext.getString(R.string.adhan_dhuhr)
                    )
                    PrayerTimeEnum.ASR -> String.format(
                        Locale.getDefault(),
                        requireActivity().baseContext.getString(R.string.adhan_asr)
                    )
                    PrayerTimeEnum.MAGHRIB -> String.format(
                        Locale.getDefault(),
                        requireActivity().baseContext.getString(R.string.adhan_maghrib)
                    )
                    PrayerTimeEnum.ISHA -> String.format(
                        Locale.getDefault(),
                        requireActivity().baseContext.getString(R.string.adhan_isha)
                    )
                    else -> null
                }!!
                when (alarmTimeEnum) {
                    AlarmTimeEnum.ONTIME -> {
                        findViewCached(R.id.setAlarmBtnOnTimeAdhan)
                            ?.findViewById<MaterialButton>(R.id.setAlarmBtnOnTimeAdhan)
                            ?.isChecked = true
                        myLocationAlarm.alarmOnTimeSoundPath =
                            myLocationAlarm.defaultAdhanPath
                    }
                    AlarmTimeEnum.BEFORETIME -> {
                        findViewCached(R.id.setAlarmBtnBeforeTimeAdhan)
                            ?.findViewById<MaterialButton>(
                                R.id.setAlarmBtnBeforeTimeAdhan
                            )?.isChecked = true
                        myLocationAlarm.alarmBeforeTimeSoundPath =
                            myLocationAlarm.defaultAdhanPath
                    }
                }
            }
            AlarmTypeEnum.PHONE -> {
                selectSoundBtn?.visibility = View.VISIBLE
                // A bundled adhan or an empty path is not a device sound, so the last picked one is restored
                when (alarmTimeEnum) {
                    AlarmTimeEnum.ONTIME -> {
                        findViewCached(R.id.setAlarmBtnOnTimePhone)
                            ?.findViewById<MaterialButton>(R.id.setAlarmBtnOnTimePhone)
                            ?.isChecked = true
                        // Example: after MUTED the path is "", so PHONE restores onTimeSoundPath,
                        // which is the default alias unless a sound was picked. A stored content
                        // URI instead becomes the new remembered onTimeSoundPath.
                        val path = myLocationAlarm.alarmOnTimeSoundPath
                        if (path == "asset:///sounds/ezan_sabah.mp3" ||
                            path == "asset:///sounds/ezan_ogle.mp3" ||
                            path == "asset:///sounds/ezan_ikindi.mp3" ||
                            path == "asset:///sounds/ezan_aksam.mp3" ||
                            path == "asset:///sounds/ezan_yatsi.mp3" ||
                            path == ""
                        ) {
                            myLocationAlarm.alarmOnTimeSoundPath = onTimeSoundPath
                        } else onTimeSoundPath = myLocationAlarm.alarmOnTimeSoundPath
                        // The remembered path can be null, so an empty string is parsed instead;
                        // getRingtoneTitle then falls back to a default title.
                        selectedSoundStr?.text = getRingtoneTitle(Uri.parse(onTimeSoundPath ?: ""))
                    }
                    AlarmTimeEnum.BEFORETIME -> {
                        findViewCached(R.id.setAlarmBtnBeforeTimePhone)
                            ?.findViewById<MaterialButton>(
                                R.id.setAlarmBtnBeforeTimePhone
                            )?.isChecked = true
                        // Same restore rule as the on-time branch, using beforeTimeSoundPath.
                        val path = myLocationAlarm.alarmBeforeTimeSoundPath
                        if (path == "asset:///sounds/ezan_sabah.mp3" ||
                            path == "asset:///sounds/ezan_ogle.mp3" ||
                            path == "asset:///sounds/ezan_ikindi.mp3" ||
                            path == "asset:///sounds/ezan_aksam.mp3" ||
                            path == "asset:///sounds/ezan_yatsi.mp3" ||
                            path == ""
                        ) {
                            myLocationAlarm.alarmBeforeTimeSoundPath =
                                beforeTimeSoundPath
                        } else beforeTimeSoundPath =
                            myLocationAlarm.alarmBeforeTimeSoundPath
                        selectedSoundStr?.text = getRingtoneTitle(Uri.parse(beforeTimeSoundPath ?: ""))
                    }
                }
            }
        }
    }

    /**
     * Formats the on-time and before-time clock texts in the location's zone, plus the lead time.
     * Example: a prayer at 12:30 local with min 15 gives "12:30", "12:15" and "15" followed by the
     * minute unit. Joda treats a null time as the current instant and a null zone id as the
     * default zone.
     */
    fun updateTimeTexts(
        time: DateTime?,
        min: Int,
        setAlarmTvOnTime: AppCompatTextView,
        setAlarmTvBeforeTime: AppCompatTextView,
        setAlarmTvBeforeTimeMinutes: AppCompatTextView
    ) {
        val onTime = timeFormatter.print(DateTime(time).withZone(DateTimeZone.forID(myLocation.timeZone)))
        // The minutes are subtracted before the zone change; both act on the same instant, so the
        // order does not change the result.
        val beforeTime = timeFormatter.print(DateTime(time).minusMinutes(min).withZone(DateTimeZone.forID(myLocation.timeZone)))
        // Without an explicit locale, %d uses the device's default locale for the digits.
        val beforeMin = String.format("%d %s", min, getString(R.string.min))

        setAlarmTvOnTime.text = onTime
        setAlarmTvBeforeTime.text = beforeTime
        setAlarmTvBeforeTimeMinutes.text = beforeMin
    }

    /**
     * Maps each action constant to one fragment call. The play actions resolve the slot's path
     * first, and the selection actions pass that slot's select-sound button and label. Both
     * DISMISS and SAVE only close the sheet in this class.
     */
    private inner class AlarmSettingsClickListener(private val action: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            when (action) {
                // The !! on the slot's type throws when the stored settings left it null.
                SetAlarmClickListener.ON_TIME_ALARM_PLAY -> playPreviewSound(
                    resolveSoundPath(myLocationAlarm.alarmOnTimeSoundPath, myLocationAlarm.alarmTypeEnumOnTime!!),
                    AlarmTimeEnum.ONTIME
                )
                SetAlarmClickListener.BEFORE_TIME_ALARM_PLAY -> playPreviewSound(
                    resolveSoundPath(myLocationAlarm.alarmBeforeTimeSoundPath, myLocationAlarm.alarmTypeEnumBeforeTime!!),
                    AlarmTimeEnum.BEFORETIME
                )
                // The fixed steps of -5 and 5 keep the lead time on multiples of five, as long as
                // it started on one.
                SetAlarmClickListener.REDUCE_MINUTES -> adjustBeforeAlarmMinutes(-5)
                SetAlarmClickListener.ADD_MINUTES -> adjustBeforeAlarmMinutes(5)
                SetAlarmClickListener.DISMISS -> dismiss()
                SetAlarmClickListener.SAVE -> dismiss()
                SetAlarmClickListener.ON_TIME_SET_PICK_SOUND -> pickAlarmSound(AlarmTimeEnum.ONTIME)
                SetAlarmClickListener.BEFORE_TIME_SET_PICK_SOUND -> pickAlarmSound(AlarmTimeEnum.BEFORETIME)
                SetAlarmClickListener.ON_TIME_ALARM_SEL_MUTE -> applyAlarmType(
                    AlarmTimeEnum.ONTIME,
                    AlarmTypeEnum.MUTED,
                    findViewCached(R.id.setAlarmTvOnTimeSelectSoundBtn)
                        ?.findViewById(R.id.setAlarmTvOnTimeSelectSoundBtn),
                    findViewCached(R.id.setAlarmTvOnTimeSelectedSoundStr)
                        ?.findViewById(R.id.setAlarmTvOnTimeSelectedSoundStr)
                )
                SetAlarmClickListener.ON_TIME_ALARM_SEL_ADHAN -> applyAlarmType(
                    AlarmTimeEnum.ONTIME,
                    AlarmTypeEnum.ADHAN,
                    findViewCached(R.id.setAlarmTvOnTimeSelectSoundBtn)
                        ?.findViewById(R.id.setAlarmTvOnTimeSelectSoundBtn),
                    findViewCached(R.id.setAlarmTvOnTimeSelectedSoundStr)
                        ?.findViewById(R.id.setAlarmTvOnTimeSelectedSoundStr)
                )
                SetAlarmClickListener.ON_TIME_ALARM_SEL_SOUND -> applyAlarmType(
                    AlarmTimeEnum.ONTIME,
                    AlarmTypeEnum.PHONE,
                    findViewCached(R.id.setAlarmTvOnTimeSelectSoundBtn)
                        ?.findViewById(R.id.setAlarmTvOnTimeSelectSoundBtn),
                    findViewCached(R.id.setAlarmTvOnTimeSelectedSoundStr)
                        ?.findViewById(R.id.setAlarmTvOnTimeSelectedSoundStr)
                )
                SetAlarmClickListener.BEFORE_TIME_ALARM_SEL_MUTE -> applyAlarmType(
                    AlarmTimeEnum.BEFORETIME,
                    AlarmTypeEnum.MUTED,
                    findViewCached(R.id.setAlarmTvBeforeTimeSelectSoundBtn)
                        ?.findViewById(R.id.setAlarmTvBeforeTimeSelectSoundBtn),
                    findViewCached(R.id.setAlarmTvBeforeTimeSelectedSoundStr)
                        ?.findViewById(R.id.setAlarmTvBeforeTimeSelectedSoundStr)
                )
                SetAlarmClickListener.BEFORE_TIME_ALARM_SEL_ADHAN -> applyAlarmType(
                    AlarmTimeEnum.BEFORETIME,
                    AlarmTypeEnum.ADHAN,
                    findViewCached(R.id.setAlarmTvBeforeTimeSelectSoundBtn)
                        ?.findViewById(R.id.setAlarmTvBeforeTimeSelectSoundBtn),
                    findViewCached(R.id.setAlarmTvBeforeTimeSelectedSoundStr)
                        ?.findViewById(R.id.setAlarmTvBeforeTimeSelectedSoundStr)
                )
                SetAlarmClickListener.BEFORE_TIME_ALARM_SEL_SOUND -> applyAlarmType(
                    AlarmTimeEnum.BEFORETIME,
                    AlarmTypeEnum.PHONE,
                    findViewCached(R.id.setAlarmTvBeforeTimeSelectSoundBtn)
                        ?.findViewById(R.id.setAlarmTvBeforeTimeSelectSoundBtn),
                    findViewCached(R.id.setAlarmTvBeforeTimeSelectedSoundStr)
                        ?.findViewById(R.id.setAlarmTvBeforeTimeSelectedSoundStr)
                )
            }
        }
    }

    // Player states: 1 idle, 2 buffering, 3 ready, 4 ended
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Idle and ended reset both icons, since the player serves whichever slot started it.
        // Buffering and ready stop the default ringtone so two previews never sound together.
        when (playbackState) {
            Player.STATE_IDLE -> {
                findViewCached(R.id.setAlarmBtnOnTimePlay)
                    ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnOnTimePlay)
                    ?.setImageDrawable(
                        NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
                    )
                findViewCached(R.id.setAlarmBtnBeforeTimePlay)
                    ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnBeforeTimePlay)
                    ?.setImageDrawable(
                        NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
                    )
            }
            Player.STATE_BUFFERING -> ringtone?.stop()
            Player.STATE_READY -> ringtone?.stop()
            Player.STATE_ENDED -> {
                findViewCached(R.id.setAlarmBtnOnTimePlay)
                    ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnOnTimePlay)
                    ?.setImageDrawable(
                        NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
                    )
                findViewCached(R.id.setAlarmBtnBeforeTimePlay)
                    ?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnBeforeTimePlay)
                    ?.setImageDrawable(
                        NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play)
                    )
            }
        }
    }

    override fun onDestroyView() {
        // Clearing the cache after the view hierarchy is destroyed means a recreated view is
        // looked up afresh instead of returning stale views.
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onDestroy() {
        // Releases the player's resources. Disposing the observer afterwards keeps a late database
        // result from running after destruction.
        soundPlayer.release()
        soundPlayer.removeListener(this)
        if (!disposables.isDisposed)
            disposables.dispose()
        super.onDestroy()
    }

    // Caches views looked up by id until the view is destroyed
    fun findViewCached(id: Int): View? {
        // A null found by findViewById is stored as well, but the null check below looks it up
        // again on the next call, so it is never trusted as a hit.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Returns null before onCreateView or after the view is destroyed, so callers use safe
            // calls.
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Only from API 23, and only after the intro has been skipped, so the battery prompt does
        // not compete with the intro activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireContext().getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                    .getBoolean("isAlarmIntroSkipped", false)
            ) {
                // Waits half a second, then runs on the main thread. The try catches the exception
                // thrown by requireActivity when the fragment was detached during the delay, and
                // logs it instead.
                Observable.timer(
                    500L,
                    TimeUnit.MILLISECONDS
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        try {
                            val prefs = requireActivity().getSharedPreferences(
                                "namaz_vaktim_pref",
                                Context.MODE_PRIVATE
                            )
                            if (prefs.getBoolean(
                                    "isIgnoringBatteryOptimizationsNotShowAgain",
                                    false
                                ).not()
                            )
                                showIgnoringBatteryDialog()
                        } catch (ex: Exception) {
                            n0.log.Logger.debug("Fragment closed")
                        }
                    }
                    .subscribe()
            }
        }
    }

    /**
     * Handles only request code 16 from pickAlarmSound. When PermissionUtils reports the storage
     * permissions granted, the picker reopens for the remembered slot. Otherwise, when a rationale
     * should be shown, a dialog explains the need and offers to ask again. In the remaining case,
     * which includes "don't ask again", a dialog offers the app's system settings screen.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 16) {
            if (PermissionUtils.hasStoragePermissions(permissions, grantResults)) {
                pickAlarmSound(choosedAlarm)
            } else {
                // The system answers false here once the user picked "don't ask again", which
                // routes that case to the settings dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The old dialog is closed before its reference is overwritten, so at most one
                    // copy stays on screen.
                    if (storagePermissionDialog != null && storagePermissionDialog!!.isShowing) storagePermissionDialog!!.cancel()
                    // Used only for layout parameters, since attachToRoot is false; a null root
                    // still inflates.
                    val rootView = findViewCached(R.id.mosquesMain) as ConstraintLayout?
                    val dialogView =
                        layoutInflater.inflate(R.layout.dialog_yes_no, rootView, false)
                    val dialogYesNoLlytTitle =
                        dialogView.findViewById<LinearLayoutCompat>(R.id.dialogYesNoLlytTitle)
                    dialogYesNoLlytTitle.visibility = View.GONE
                    val message =
                        dialogView.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage)
                    val btnNo = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
                    val btnYes =
                        dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)
                    message.text = getString(R.string.storage_permission_message)
                    btnYes.text = getString(R.string.GIVE_PERMISSION)
                    // Calls pickAlarmSound again, which asks for the still missing permissions
                    // under code 16 and brings the result back here.
                    btnYes.setOnClickListener {
                        storagePermissionDialog?.cancel()
                        pickAlarmSound(choosedAlarm)
                    }
                    btnNo.text = getString(R.string.CANCEL)
                    btnNo.setOnClickListener {
                        storagePermissionDialog?.cancel()
                    }

                    val builder = AlertDialog.Builder(
                        requireContext(),
                        R.style.CustomAlertDialogStyle
                    )
                    builder.setView(dialogView)
                    // Not cancelable, so only the two buttons close it.
                    builder.setCancelable(false)
                    storagePermissionDialog = builder.create()
                    storagePermissionDialog?.show()
                } else {
                    if (settingsPermissionDialog != null && settingsPermissionDialog!!.isShowing) settingsPermissionDialog!!.cancel()
                    val rootView = findViewCached(R.id.mosquesMain) as ConstraintLayout?
                    val dialogView =
                        layoutInflater.inflate(R.layout.dialog_yes_no, rootView, false)
                    val dialogYesNoLlytTitle =
                        dialogView.findViewById<LinearLayoutCompat>(R.id.dialogYesNoLlytTitle)
                    dialogYesNoLlytTitle.visibility = View.GONE
                    val message =
                        dialogView.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage)
                    val btnNo = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
                    val btnYes =
                        dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)
                    message.text =
                        getString(R.string.open_app_settings_for_alarms)

                    btnYes.text = getString(R.string.OPEN_SETTINGS)
                    // Opens this app's details screen, where the user can grant storage access by
                    // hand.
                    btnYes.setOnClickListener {
                        settingsPermissionDialog?.cancel()
                        requireActivity().startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + requireActivity().packageName)
                            ).addCategory(Intent.CATEGORY_DEFAULT)
                        )
                    }
                    btnNo.text = getString(R.string.CANCEL)
                    btnNo.setOnClickListener {
                        settingsPermissionDialog?.cancel()
                    }

                    val builder = AlertDialog.Builder(
                        requireContext(),
                        R.style.CustomAlertDialogStyle
                    )
                    builder.setView(dialogView)
                    builder.setCancelable(false)
                    settingsPermissionDialog = builder.create()
                    settingsPermissionDialog?.show()
                }
            }
        }
    }

    /**
     * Only RESULT_OK is handled, and the request code chooses the slot. A null picked URI,
     * returned when the user chooses silence, changes nothing. A URI is stored as the slot's
     * remembered path and, when loaded, on myLocationAlarm, and its title is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                13 -> {
                    data?.let {
                        val onTime = it.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                        onTime?.let { url ->
                            onTimeSoundPath = url.toString()
                            // The result can arrive before the database callback has built
                            // myLocationAlarm. The remembered path is still kept, so choosing
                            // PHONE later restores it.
                            if (::myLocationAlarm.isInitialized) {
                                myLocationAlarm.alarmOnTimeSoundPath = onTimeSoundPath
                            }
                            val setAlarmTVOnTimeTitle =
                                findViewCached(R.id.setAlarmTvOnTimeSelectedSoundStr)?.findViewById<TextView>(
                                    R.id.setAlarmTvOnTimeSelectedSoundStr
                                )
                            setAlarmTVOnTimeTitle?.text = getRingtoneTitle(url)
                        }
                    }
                }
                14 -> {
                    data?.let {
                        val beforeTime = it.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                        beforeTime?.let { url ->
                            beforeTimeSoundPath = url.toString()
                            // Same guard as the on-time branch, for the before-time slot.
                            if (::myLocationAlarm.isInitialized) {
                                myLocationAlarm.alarmBeforeTimeSoundPath = beforeTimeSoundPath
                            }
                            val setAlarmTVBeforeTimeTitle =
                                findViewCached(R.id.setAlarmTvBeforeTimeSelectedSoundStr)?.findViewById<TextView>(
                                    R.id.setAlarmTvBeforeTimeSelectedSoundStr
                                )
                            setAlarmTVBeforeTimeTitle?.text = getRingtoneTitle(url)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * prayerTimeEnum must be 0..5 to match the mapping in onCreate; for example 2 opens the
         * sheet for DHUHR. The keys are instance properties, so they are read through the new
         * fragment itself.
         */
        fun newInstance(
            location: MyLocation,
            prayerTime: PrayerTime,
            prayerTimeEnum: Int
        ): SetAlarmBottomSheet {
            val fragment = SetAlarmBottomSheet()
            val args = Bundle()
            args.putSerializable(fragment.locationKey, location)
            args.putSerializable(fragment.prayerTimeKey, prayerTime)
            args.putInt(fragment.prayerTimeEnumKey, prayerTimeEnum)
            fragment.arguments = args
            return fragment
        }
    }
}
