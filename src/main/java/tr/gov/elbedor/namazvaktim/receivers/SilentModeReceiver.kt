/*
 * Mutes the phone's ring stream and restores it when an alarm broadcast arrives. On SILENT_MODE_ON
 * it saves to shared preferences whether the ringer was already muted and, on API 23 and up, its
 * volume, then mutes it. On SILENT_MODE_OFF it reads those values back and restores the ringer
 * only if it was not muted before. It then reads is_silent_mode_active on an IO thread and hands
 * the result to SilentModeStateHandler on the main thread. When silent mode is active, that
 * handler loads the first location's prayer times for PrayerTimeScheduleConsumer; otherwise it
 * cancels both pending alarms.
 */
package tr.gov.elbedor.namazvaktim.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Build
import androidx.room.RoomSQLiteQuery
import io.reactivex.Single
import app.alarm.settings.dao.BooleanQueryCallable
import app.alarm.settings.dao.FirstLocationPrayerTimesCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.alarm.SilentModeScheduler.PrayerTimeScheduleConsumer
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import n0.log.Logger
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.database.NVDatabase

class SilentModeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or action becomes an empty string, which matches neither branch, so the
        // broadcast is ignored.
        val action = intent?.action ?: ""
        when (action) {
            "SILENT_MODE_ON" -> {
                Logger.verbose("SILENT_MODE_ON")
                // Both branches require a non-null context; the !! throws if the system passes
                // none.
                val audioManager: AudioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // From API 23, isStreamMute and ADJUST_MUTE are available. Older versions treat a
                // ring volume of 0 as muted and use setStreamMute instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val isMute = audioManager.isStreamMute(AudioManager.STREAM_RING)
                    val app_prefs: SharedPreferences = context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                    val editor = app_prefs.edit()
                    // isMuted records the ringer state before this receiver changes it, so
                    // SILENT_MODE_OFF leaves a ringer the user had muted still muted.
                    editor.putBoolean("isMuted", isMute)
                    editor.apply()
                    // The volume is saved only while the ring stream is audible. Example: a ringer
                    // at 5 of 7 stores volumeLevel 5. If the stream was already muted, the earlier
                    // volumeLevel stays in preferences.
                    if(!audioManager.isStreamMute(AudioManager.STREAM_RING)) {
                        val volumeLevel =
                                audioManager.getStreamVolume(AudioManager.STREAM_RING)
                        val maxVolumeLevel =
                                audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)
                        Logger.verbose("Volume level: $volumeLevel")
                        Logger.verbose("Max Volume level: $maxVolumeLevel")
                        val app_prefs: SharedPreferences = context.getSharedPreferences(
                                "namaz_vaktim_pref",
                                Context.MODE_PRIVATE
                        )
                        val editor = app_prefs.edit()
                        editor.putInt("volumeLevel", volumeLevel)
                        editor.apply()
                    }
                    // FLAG_REMOVE_SOUND_AND_VIBRATE drops any volume-change sound or vibration
                    // queued or playing, so muting makes no noise.
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_RING,
                            AudioManager.ADJUST_MUTE,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
                } else {
                    // Below API 23 no volume is saved, so SILENT_MODE_OFF only unmutes the stream
                    // on those versions.
                    if(audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                        val app_prefs: SharedPreferences = context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                        val editor = app_prefs.edit()
                        editor.putBoolean("isMuted", true)
                        editor.apply()
                    } else {
                        val app_prefs: SharedPreferences = context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                        val editor = app_prefs.edit()
                        editor.putBoolean("isMuted", false)
                        editor.apply()
                    }
                    audioManager.setStreamMute(AudioManager.STREAM_RING, true)
                }
            }
            "SILENT_MODE_OFF" -> {
                Logger.verbose("SILENT_MODE_OFF")
                val audioManager: AudioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val app_prefs: SharedPreferences = context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                // The default of false means that if SILENT_MODE_ON never ran, the ringer is
                // treated as not muted before and is restored.
                val muted = app_prefs.getBoolean("isMuted",false)
                if(!muted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // Defaults to 0 if SILENT_MODE_ON saved no volume, and the index set below
                        // is then 0.
                        val volumeLevel = app_prefs.getInt("volumeLevel",0)
                        Logger.verbose("Volume level: $volumeLevel")

                        // The saved index is set first and ADJUST_UNMUTE then clears the mute flag
                        // set by ADJUST_MUTE; FLAG_PLAY_SOUND plays the volume-change tone.
                        audioManager.setStreamVolume(
                            AudioManager.STREAM_RING,
                            volumeLevel,
                            AudioManager.FLAG_PLAY_SOUND
                        )
                        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_PLAY_SOUND)

                    } else {
                        audioManager.setStreamMute(AudioManager.STREAM_RING, false)
                    }
                }
                // The settings check runs after the restore step whether or not the ringer was
                // changed.
                val userSettingsDao = NVDatabase.getInstance().userSettingsDao()
                val query = RoomSQLiteQuery.acquire("SELECT is_silent_mode_active FROM user_settings WHERE id = 0", 0)
                // The Room query runs on the IO scheduler and its result arrives on the main
                // thread. doOnEvent passes either the value or the error to
                // SilentModeStateHandler.
                val disposable = Single.fromCallable(BooleanQueryCallable(userSettingsDao, query))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent(SilentModeStateHandler)
                        .subscribe()
                CompositeDisposable().add(disposable)
            }
        }
    }

    /**
     * Stateless singleton called by doOnEvent with a value and an error, exactly one of which is
     * non-null. If there is an error it does nothing. True reloads the alarm schedule, and false
     * cancels both silent-mode alarms.
     */
    object SilentModeStateHandler : BiConsumer<Boolean, Throwable> {
        override fun accept(isActive: Boolean?, throwable: Throwable?) {
            if (throwable == null) {
                // When throwable is null, Single delivered a value, so isActive is non-null here.
                if(isActive!!) {
                    val locationDao = NVDatabase.getInstance().locationDao()
                    // Picks the location with the smallest order value. If the callable returns
                    // null, the Maybe completes empty and PrayerTimeScheduleConsumer receives two
                    // nulls.
                    val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order` ASC LIMIT 1", 0)
                    val disposable = Maybe.fromCallable(FirstLocationPrayerTimesCallable(locationDao, query))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnEvent(PrayerTimeScheduleConsumer)
                            .subscribe()
                    CompositeDisposable().add(disposable)
                }
                else {
                    val mainContext = NVApp.getInstance()

                    // getBroadcast matches an existing pending intent by request code plus the
                    // intent's action and component, so these must equal the ones used when the
                    // alarms were set.
                    val alarmIntent = Intent(mainContext, SilentModeReceiver::class.java)
                    alarmIntent.action = "SILENT_MODE_ON"
                    val alarmEndIntent = Intent(mainContext, SilentModeReceiver::class.java)
                    alarmEndIntent.action = "SILENT_MODE_OFF"
                    val alarmPendingIntentOnRequestCode = 2027
                    val alarmPendingIntentOffRequestCode = 2026
                    val alarmPendingIntentOn = PendingIntent.getBroadcast(mainContext, alarmPendingIntentOnRequestCode,
                            alarmIntent, PendingIntent.FLAG_ONE_SHOT)

                    val alarmPendingIntentOff = PendingIntent.getBroadcast(mainContext, alarmPendingIntentOffRequestCode,
                            alarmEndIntent, PendingIntent.FLAG_ONE_SHOT)

                    if(alarmPendingIntentOn != null) {
                        val alarmManagerOn : AlarmManager? = mainContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                        alarmManagerOn?.cancel(alarmPendingIntentOn)
                        alarmPendingIntentOn.cancel()
                    }

                    if(alarmPendingIntentOff != null) {
                        val alarmManagerOff : AlarmManager? = mainContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                        alarmManagerOff?.cancel(alarmPendingIntentOff)
                        alarmPendingIntentOff.cancel()
                        Logger.verbose("Silent Mode Deactivated")
                    }
                }
            }
        }
    }
}
