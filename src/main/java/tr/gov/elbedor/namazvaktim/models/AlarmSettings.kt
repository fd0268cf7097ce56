/*
 * Holds one location's alarm settings for six prayer times. Each prayer has an on-time alarm type
 * and sound path, a before-time alarm type and sound path, and a minute offset. setAlarms copies
 * one MyLocationAlarm into the fields of the matching prayer, or into all six prayers when
 * isSaveForAll is set. Only the single-prayer path also calls
 * AlarmScheduler.scheduleLocationAlarm. setAlarmsMuted resets the twelve type fields and leaves
 * the offsets and sound paths as they are.
 */
package tr.gov.elbedor.namazvaktim.models

import app.alarm.AlarmScheduler
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTypeEnum
import java.io.Serializable

class AlarmSettings
    (var lid: Int) :
    Serializable {
    // Starts as null, and nothing in this class ever assigns it.
    var id: Int? = null

    // Every offset starts at 30 minutes and changes only when a set method copies beforeAlarmMin
    // into it.
    var fajrMinBeforeTime: Int = 30
    var sunMinBeforeTime: Int = 30
    var dhuhrMinBeforeTime: Int = 30
    var asrMinBeforeTime: Int = 30
    var maghribMinBeforeTime: Int = 30
    var ishaMinBeforeTime: Int = 30

    // All twelve type fields start as MUTED, which is also the value setAlarmsMuted writes back.
    var fajrAlarmTypeEnumOnTime: AlarmTypeEnum =
    AlarmTypeEnum.MUTED

    var sunAlarmTypeEnumOnTime: AlarmTypeEnum =
    AlarmTypeEnum.MUTED

    var dhuhrAlarmTypeEnumOnTime: AlarmTypeEnum =
    AlarmTypeEnum.MUTED

    var maghribAlarmTypeEnumOnTime: AlarmTypeEnum =
    AlarmTypeEnum.MUTED

    var asrAlarmTypeEnumOnTime: AlarmTypeEnum =
    AlarmTypeEnum.MUTED

    var ishaAlarmTypeEnumOnTime: AlarmTypeEnum =
    AlarmTypeEnum.MUTED

    var fajrAlarmTypeEnumBeforeTime: AlarmTypeEnum =
        AlarmTypeEnum.MUTED

    var sunAlarmTypeEnumBeforeTime: AlarmTypeEnum =
        AlarmTypeEnum.MUTED

    var dhuhrAlarmTypeEnumBeforeTime: AlarmTypeEnum =
        AlarmTypeEnum.MUTED

    var asrAlarmTypeEnumBeforeTime: AlarmTypeEnum =
        AlarmTypeEnum.MUTED

    var maghribAlarmTypeEnumBeforeTime: AlarmTypeEnum =
        AlarmTypeEnum.MUTED

    var ishaAlarmTypeEnumBeforeTime: AlarmTypeEnum =
        AlarmTypeEnum.MUTED

    // The sound paths start empty and stay empty for a prayer until its set method runs.
    var fajrSoundPathOnTime: String =
        ""

    var sunSoundPathOnTime: String =
        ""

    var dhuhrSoundPathOnTime: String =
        ""

    var asrSoundPathOnTime: String =
        ""

    var maghribSoundPathOnTime: String =
        ""

    var ishaSoundPathOnTime: String =
        ""

    var fajrSoundPathBeforeTime: String =
        ""

    var sunSoundPathBeforeTime: String =
        ""

    var dhuhrSoundPathBeforeTime: String =
        ""

    var asrSoundPathBeforeTime: String =
        ""

    var maghribSoundPathBeforeTime: String =
        ""

    var ishaSoundPathBeforeTime: String =
        ""

    // Each !! throws NullPointerException on a null source field. Fields assigned before the
    // failing line keep their new values, so a half-updated prayer is possible. When the type is
    // ADHAN, this method picks the same asset as setFajr.
    private fun setSun(alarm: MyLocationAlarm) {
        sunAlarmTypeEnumOnTime = alarm.alarmTypeEnumOnTime!!
        sunAlarmTypeEnumBeforeTime = alarm.alarmTypeEnumBeforeTime!!
        sunMinBeforeTime = alarm.beforeAlarmMin!!
        // For enum constants, identity (===) gives the same result as equals. An ADHAN type
        // ignores the alarm's own path and uses the bundled asset.
        sunSoundPathOnTime =
            if (alarm.alarmTypeEnumOnTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_sabah.mp3"
            else alarm.alarmOnTimeSoundPath!!
        sunSoundPathBeforeTime =
            if (alarm.alarmTypeEnumBeforeTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_sabah.mp3"
            else alarm.alarmBeforeTimeSoundPath!!
    }

    // Worked case: on-time type ADHAN with before-time path "x" gives fajrSoundPathOnTime the
    // ezan_sabah asset and fajrSoundPathBeforeTime "x". The two paths are chosen independently.
    private fun setFajr(alarm: MyLocationAlarm) {
        fajrAlarmTypeEnumOnTime = alarm.alarmTypeEnumOnTime!!
        fajrAlarmTypeEnumBeforeTime = alarm.alarmTypeEnumBeforeTime!!
        fajrMinBeforeTime = alarm.beforeAlarmMin!!
        fajrSoundPathOnTime =
            if (alarm.alarmTypeEnumOnTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_sabah.mp3"
            else alarm.alarmOnTimeSoundPath!!
        fajrSoundPathBeforeTime =
            if (alarm.alarmTypeEnumBeforeTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_sabah.mp3"
            else alarm.alarmBeforeTimeSoundPath!!
    }

    // Follows the same pattern as setFajr, with the ezan_ogle asset.
    private fun setDhuhr(alarm: MyLocationAlarm) {
        dhuhrAlarmTypeEnumOnTime = alarm.alarmTypeEnumOnTime!!
        dhuhrAlarmTypeEnumBeforeTime = alarm.alarmTypeEnumBeforeTime!!
        dhuhrMinBeforeTime = alarm.beforeAlarmMin!!
        dhuhrSoundPathOnTime =
            if (alarm.alarmTypeEnumOnTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_ogle.mp3"
            else alarm.alarmOnTimeSoundPath!!
        dhuhrSoundPathBeforeTime =
            if (alarm.alarmTypeEnumBeforeTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_ogle.mp3"
            else alarm.alarmBeforeTimeSoundPath!!
    }

    // Follows the same pattern, with the ezan_ikindi asset.
    private fun setAsr(alarm: MyLocationAlarm) {
        asrAlarmTypeEnumOnTime = alarm.alarmTypeEnumOnTime!!
        asrAlarmTypeEnumBeforeTime = alarm.alarmTypeEnumBeforeTime!!
        asrMinBeforeTime = alarm.beforeAlarmMin!!
        asrSoundPathOnTime =
            if (alarm.alarmTypeEnumOnTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_ikindi.mp3"
            else alarm.alarmOnTimeSoundPath!!
        asrSoundPathBeforeTime =
            if (alarm.alarmTypeEnumBeforeTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_ikindi.mp3"
            else alarm.alarmBeforeTimeSoundPath!!
    }

    // Follows the same pattern, with the ezan_aksam asset.
    private fun setMaghrib(alarm: MyLocationAlarm) {
        maghribAlarmTypeEnumOnTime = alarm.alarmTypeEnumOnTime!!
        maghribAlarmTypeEnumBeforeTime = alarm.alarmTypeEnumBeforeTime!!
        maghribMinBeforeTime = alarm.beforeAlarmMin!!
        maghribSoundPathOnTime =
            if (alarm.alarmTypeEnumOnTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_aksam.mp3"
            else alarm.alarmOnTimeSoundPath!!
        maghribSoundPathBeforeTime =
            if (alarm.alarmTypeEnumBeforeTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_aksam.mp3"
            else alarm.alarmBeforeTimeSoundPath!!
    }

    // Follows the same pattern, with the ezan_yatsi asset.
    private fun setIsha(alarm: MyLocationAlarm) {
        ishaAlarmTypeEnumOnTime = alarm.alarmTypeEnumOnTime!!
        ishaAlarmTypeEnumBeforeTime = alarm.alarmTypeEnumBeforeTime!!
        ishaMinBeforeTime = alarm.beforeAlarmMin!!
        ishaSoundPathOnTime =
            if (alarm.alarmTypeEnumOnTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_yatsi.mp3"
            else alarm.alarmOnTimeSoundPath!!
        ishaSoundPathBeforeTime =
            if (alarm.alarmTypeEnumBeforeTime
                === AlarmTypeEnum.ADHAN
            ) "asset:///sounds/ezan_yatsi.mp3"
            else alarm.alarmBeforeTimeSoundPath!!
    }

    /**
     * if [MyLocationAlarm.isSaveForAll]
     * set alarm for all prayer times
     */
    fun setAlarms(myLocationAlarm: MyLocationAlarm) {
        // When isSaveForAll is false, the alarm is scheduled first and the fields are updated
        // after. If a set method later throws on a null field, the scheduling call has already
        // run.
        if (!myLocationAlarm.isSaveForAll) {
            AlarmScheduler.scheduleLocationAlarm(myLocationAlarm)

            // ordinals of PrayerTimeEnum: fajr, sun, dhuhr, asr, maghrib, isha
            when (myLocationAlarm.prayerTimeEnum.ordinal) {
                // The dispatch depends on the order of the enum constants. For example, ordinal 2
                // goes to setDhuhr. An ordinal above 5 reaches the empty else branch, so no field
                // changes even though the alarm was already scheduled.
                0 -> setFajr(myLocationAlarm)
                1 -> setSun(myLocationAlarm)
                2 -> setDhuhr(myLocationAlarm)
                3 -> setAsr(myLocationAlarm)
                4 -> setMaghrib(myLocationAlarm)
                5 -> setIsha(myLocationAlarm)
                else -> {}
            }
        } else {
            // One alarm's types, offset and custom paths are copied to all six prayers, while
            // ADHAN still picks a separate asset for each prayer. This branch makes no scheduling
            // call.
            setFajr(myLocationAlarm)
            setSun(myLocationAlarm)
            setDhuhr(myLocationAlarm)
            setAsr(myLocationAlarm)
            setMaghrib(myLocationAlarm)
            setIsha(myLocationAlarm)
        }
    }

    // Only the alarm types are reset. Offsets and sound paths remain, so a later setAlarms call
    // overwrites them, but flipping a type back directly would reuse the old path.
    fun setAlarmsMuted(){
        fajrAlarmTypeEnumOnTime = AlarmTypeEnum.MUTED
        sunAlarmTypeEnumOnTime = AlarmTypeEnum.MUTED
        dhuhrAlarmTypeEnumOnTime = AlarmTypeEnum.MUTED
        maghribAlarmTypeEnumOnTime = AlarmTypeEnum.MUTED
        asrAlarmTypeEnumOnTime = AlarmTypeEnum.MUTED
        ishaAlarmTypeEnumOnTime = AlarmTypeEnum.MUTED

        fajrAlarmTypeEnumBeforeTime = AlarmTypeEnum.MUTED
        sunAlarmTypeEnumBeforeTime = AlarmTypeEnum.MUTED
        dhuhrAlarmTypeEnumBeforeTime = AlarmTypeEnum.MUTED
        asrAlarmTypeEnumBeforeTime = AlarmTypeEnum.MUTED
        maghribAlarmTypeEnumBeforeTime = AlarmTypeEnum.MUTED
        ishaAlarmTypeEnumBeforeTime = AlarmTypeEnum.MUTED
    }
}
