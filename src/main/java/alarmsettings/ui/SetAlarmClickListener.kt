/*
 * Handles every button on the set-alarm sheet: each listener is built with one of the companion
 * ids, and onClick dispatches on it to helpers on the fragment. The fragment's myLocationAlarm is
 * the state all branches read and write. Play branches reset both play icons, stop the current
 * player, resolve the sound path and start a preview. Mute buttons toggle between MUTED and ADHAN.
 * Save copies that state into the alarm settings, writes them on the IO scheduler and hands the
 * row count to SaveAlarmConsumer on the main thread.
 */
package alarmsettings.ui

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import app.alarm.settings.dao.AlarmSettingsDaoImpl
import app.alarm.settings.dao.AlarmSettingsUpdateCallable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTimeEnum
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTypeEnum

// Click handler for the set-alarm sheet; the id selects which button was pressed.
class SetAlarmClickListener(
    private val id: Int,
    private val fragment: SetAlarmBottomSheet
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The argument v is ignored; only the id fixed at construction decides the branch, and an
        // id outside the companion constants reaches the else branch and throws.
        when (id) {
            ON_TIME_ALARM_PLAY -> {
                // Both play buttons go back to the play icon before a new preview starts,
                // whichever of them was playing before.
                fragment.view?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnOnTimePlay)
                    ?.setImageDrawable(NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play))
                fragment.view?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnBeforeTimePlay)
                    ?.setImageDrawable(NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play))
                // Any on-time type other than PHONE stops the fragment's ringtone, which may be
                // null; PHONE stops soundPlayer instead.
                if (fragment.myLocationAlarm.alarmTypeEnumOnTime != AlarmTypeEnum.PHONE) {
                    fragment.ringtone?.stop()
                } else {
                    fragment.soundPlayer.stop(true)
                }
                // The resolved path is written back into myLocationAlarm, so the SAVE branch,
                // which copies myLocationAlarm into the settings, stores this value too.
                fragment.myLocationAlarm.alarmOnTimeSoundPath = fragment.resolveSoundPath(
                    fragment.myLocationAlarm.alarmOnTimeSoundPath,
                    fragment.myLocationAlarm.alarmTypeEnumOnTime!!
                )
                // A path that is still null or empty after resolving skips the preview, leaving
                // both icons in the play state.
                if (!fragment.myLocationAlarm.alarmOnTimeSoundPath.isNullOrEmpty()) fragment.playPreviewSound(
                    fragment.myLocationAlarm.alarmOnTimeSoundPath,
                    AlarmTimeEnum.ONTIME
                )
            }
            // Same steps as the on-time branch, but reading and writing the before-time type and
            // sound path and previewing as BEFORETIME.
            BEFORE_TIME_ALARM_PLAY -> {
                fragment.view?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnOnTimePlay)
                    ?.setImageDrawable(NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play))
                fragment.view?.findViewById<AppCompatImageButton>(R.id.setAlarmBtnBeforeTimePlay)
                    ?.setImageDrawable(NVApp.getInstance().getDrawable(R.drawable.ic_alarm_play))
                if (fragment.myLocationAlarm.alarmTypeEnumBeforeTime != AlarmTypeEnum.PHONE) {
                    fragment.ringtone?.stop()
                } else {
                    fragment.soundPlayer.stop(true)
                }
                fragment.myLocationAlarm.alarmBeforeTimeSoundPath = fragment.resolveSoundPath(
                    fragment.myLocationAlarm.alarmBeforeTimeSoundPath,
                    fragment.myLocationAlarm.alarmTypeEnumBeforeTime!!
                )
                if (!fragment.myLocationAlarm.alarmBeforeTimeSoundPath.isNullOrEmpty()) fragment.playPreviewSound(
                    fragment.myLocationAlarm.alarmBeforeTimeSoundPath,
                    AlarmTimeEnum.BEFORETIME
                )
            }
            // The two buttons change the before-time offset in steps of five minutes, negative to
            // reduce and positive to add.
            REDUCE_MINUTES -> fragment.adjustBeforeAlarmMinutes(-5)
            ADD_MINUTES -> fragment.adjustBeforeAlarmMinutes(5)
            DISMISS -> fragment.dismiss()
            SAVE -> {
                // The checkbox is read only at save time; SaveAlarmConsumer checks this flag to
                // decide whether to reschedule all prayers. The !! throws if the view or the
                // checkbox is absent.
                fragment.myLocationAlarm.isSaveForAll =
                    fragment.view?.findViewById<AppCompatCheckBox>(R.id.setAlarmCbSaveAll)?.isChecked!!
                // The settings object must already exist; setAlarms copies the sheet's current
                // state into it before the database write is started.
                val alarmSettings = fragment.myLocationAlarm.alarmSettings!!
                alarmSettings.setAlarms(fragment.myLocationAlarm)
                // The update runs on the IO scheduler and its row count reaches SaveAlarmConsumer
                // on the main thread, where the sheet is dismissed; the subscription is kept in
                // the fragment's disposables.
                fragment.disposables.add(
                    Single.fromCallable(
                        AlarmSettingsUpdateCallable(
                            NVDatabase.getInstance()
                                .alarmSettingsDao(),
                            fragment.myLocationAlarm.alarmSettings!!
                        )
                    ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SaveAlarmConsumer(fragment))
                )
            }
            ON_TIME_SET_PICK_SOUND -> fragment.pickAlarmSound(AlarmTimeEnum.ONTIME)
            BEFORE_TIME_SET_PICK_SOUND -> fragment.pickAlarmSound(AlarmTimeEnum.BEFORETIME)
            // Acts as a toggle: a MUTED on-time alarm is set back to ADHAN and the sheet updated,
            // any other type is switched to MUTED.
            ON_TIME_ALARM_SEL_MUTE -> {
                if (fragment.myLocationAlarm.alarmTypeEnumOnTime == AlarmTypeEnum.MUTED) {
                    fragment.myLocationAlarm.alarmTypeEnumOnTime = AlarmTypeEnum.ADHAN
                    fragment.applyAlarmType(
                        AlarmTimeEnum.ONTIME,
                        AlarmTypeEnum.ADHAN,
                        fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvOnTimeSelectSoundBtn),
                        fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvOnTimeSelectedSoundStr)
                    )
                    // The preview plays the default adhan path, but only when the on-time sound
                    // path is not null or empty.
                    if (!fragment.myLocationAlarm.alarmOnTimeSoundPath.isNullOrEmpty()) fragment.playPreviewSound(
                        fragment.myLocationAlarm.defaultAdhanPath,
                        AlarmTimeEnum.ONTIME
                    )
                } else {
                    // Only applyAlarmType is called here; this branch does not assign
                    // alarmTypeEnumOnTime itself.
                    fragment.applyAlarmType(
                        AlarmTimeEnum.ONTIME,
                        AlarmTypeEnum.MUTED,
                        fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvOnTimeSelectSoundBtn),
                        fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvOnTimeSelectedSoundStr)
                    )
                }
            }
            // Direct selection of a type calls applyAlarmType without toggling and without playing
            // a preview.
            ON_TIME_ALARM_SEL_ADHAN -> fragment.applyAlarmType(
                AlarmTimeEnum.ONTIME,
                AlarmTypeEnum.ADHAN,
                fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvOnTimeSelectSoundBtn),
                fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvOnTimeSelectedSoundStr)
            )
            ON_TIME_ALARM_SEL_SOUND -> fragment.applyAlarmType(
                AlarmTimeEnum.ONTIME,
                AlarmTypeEnum.PHONE,
                fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvOnTimeSelectSoundBtn),
                fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvOnTimeSelectedSoundStr)
            )
            // Same toggle as the on-time mute button, using the before-time type, views and sound
            // path.
            BEFORE_TIME_ALARM_SEL_MUTE -> {
                if (fragment.myLocationAlarm.alarmTypeEnumBeforeTime == AlarmTypeEnum.MUTED) {
                    fragment.myLocationAlarm.alarmTypeEnumBeforeTime = AlarmTypeEnum.ADHAN
                    fragment.applyAlarmType(
                        AlarmTimeEnum.BEFORETIME,
                        AlarmTypeEnum.ADHAN,
                        fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvBeforeTimeSelectSoundBtn),
                        fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvBeforeTimeSelectedSoundStr)
                    )
                    // As in the on-time toggle, the default adhan is previewed only when the
                    // before-time sound path is not null or empty.
                    if (!fragment.myLocationAlarm.alarmBeforeTimeSoundPath.isNullOrEmpty()) fragment.playPreviewSound(
                        fragment.myLocationAlarm.defaultAdhanPath,
                        AlarmTimeEnum.BEFORETIME
                    )
                } else {
                    fragment.applyAlarmType(
                        AlarmTimeEnum.BEFORETIME,
                        AlarmTypeEnum.MUTED,
                        fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvBeforeTimeSelectSoundBtn),
                        fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvBeforeTimeSelectedSoundStr)
                    )
                }
            }
            BEFORE_TIME_ALARM_SEL_ADHAN -> fragment.applyAlarmType(
                AlarmTimeEnum.BEFORETIME,
                AlarmTypeEnum.ADHAN,
                fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvBeforeTimeSelectSoundBtn),
                fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvBeforeTimeSelectedSoundStr)
            )
            // PHONE is the type under which the play branches stop soundPlayer rather than the
            // ringtone.
            BEFORE_TIME_ALARM_SEL_SOUND -> fragment.applyAlarmType(
                AlarmTimeEnum.BEFORETIME,
                AlarmTypeEnum.PHONE,
                fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvBeforeTimeSelectSoundBtn),
                fragment.view?.findViewById<AppCompatTextView>(R.id.setAlarmTvBeforeTimeSelectedSoundStr)
            )
            else -> throw NullPointerException()
        }
    }

    /**
     * Values 0 to 13 are the ids passed to the constructor; each must stay distinct because
     * onClick dispatches on them.
     */
    companion object {
        const val ON_TIME_ALARM_PLAY = 0
        const val BEFORE_TIME_ALARM_PLAY = 1
        const val REDUCE_MINUTES = 2
        const val ADD_MINUTES = 3
        const val DISMISS = 4
        const val SAVE = 5
        const val ON_TIME_SET_PICK_SOUND = 6
        const val BEFORE_TIME_SET_PICK_SOUND = 7
        const val ON_TIME_ALARM_SEL_MUTE = 8
        const val ON_TIME_ALARM_SEL_ADHAN = 9
        const val ON_TIME_ALARM_SEL_SOUND = 10
        const val BEFORE_TIME_ALARM_SEL_MUTE = 11
        const val BEFORE_TIME_ALARM_SEL_ADHAN = 12
        const val BEFORE_TIME_ALARM_SEL_SOUND = 13
    }
}
