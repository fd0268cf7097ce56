/*
 * Picks one prayer's alarm setup out of an AlarmSettings and PrayerTime pair. It copies that
 * prayer's time, alarm types, lead minutes and sound paths into flat fields. The constructor does
 * all the work: init resets beforeAlarmMin and then runs setValues with the given PrayerTimeEnum,
 * so the fields are already filled when a caller first reads them. Each prayer also gets a fixed
 * bundled adhan asset as defaultAdhanPath.
 */
package tr.gov.elbedor.namazvaktim.models

import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTypeEnum
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum

/**
 * locationID, locationName and timeZone are stored as given; only alarmSettings, prayerTime and
 * prayerTimeEnum feed setValues.
 */
class MyLocationAlarm(
    var locationID: Int,
    var locationName: String,
    var timeZone: String,
    var alarmSettings: AlarmSettings?,
    var prayerTime: PrayerTime?,
    var prayerTimeEnum: PrayerTimeEnum
) {
    var time: DateTime? = null
    var alarmTypeEnumOnTime: AlarmTypeEnum? = null
    var alarmTypeEnumBeforeTime: AlarmTypeEnum? = null
    /**
     * Starts at 0, but setValues replaces it with the settings value, which is null when
     * alarmSettings is null.
     */
    var beforeAlarmMin: Int? = 0
    var alarmOnTimeSoundPath: String? = null
    var alarmBeforeTimeSoundPath: String? = null
    var defaultAdhanPath : String? = null
    var isSaveForAll = false

    /**
     * Runs the branch for the given prayer, and each branch reads only that prayer's fields. If
     * prayerTime or the chosen time is null, the !! throws, so construction fails. A null
     * alarmSettings only leaves the types, minutes and sound paths null. Any other enum value
     * reaches the empty else, so every field keeps its default.
     */
    private fun setValues(prayer: PrayerTimeEnum) {
        when (prayer) {
            PrayerTimeEnum.FAJR -> {
                time = prayerTime?.fajrTime!!
                alarmTypeEnumOnTime = alarmSettings?.fajrAlarmTypeEnumOnTime
                alarmTypeEnumBeforeTime = alarmSettings?.fajrAlarmTypeEnumBeforeTime
                beforeAlarmMin = alarmSettings?.fajrMinBeforeTime
                alarmOnTimeSoundPath = alarmSettings?.fajrSoundPathOnTime
                alarmBeforeTimeSoundPath = alarmSettings?.fajrSoundPathBeforeTime
                defaultAdhanPath = "asset:///sounds/ezan_sabah.mp3"
            }
            PrayerTimeEnum.SUN -> {
                time = prayerTime?.sunTime!!
                alarmTypeEnumOnTime = alarmSettings?.sunAlarmTypeEnumOnTime
                alarmTypeEnumBeforeTime = alarmSettings?.sunAlarmTypeEnumBeforeTime
                beforeAlarmMin = alarmSettings?.sunMinBeforeTime
                alarmOnTimeSoundPath = alarmSettings?.sunSoundPathOnTime
                alarmBeforeTimeSoundPath = alarmSettings?.sunSoundPathBeforeTime
                // Uses the same asset as the FAJR branch; DHUHR, ASR, MAGHRIB and ISHA each use a
                // different file.
                defaultAdhanPath = "asset:///sounds/ezan_sabah.mp3"
            }
            PrayerTimeEnum.DHUHR -> {
                time = prayerTime?.dhuhrTime!!
                alarmTypeEnumOnTime = alarmSettings?.dhuhrAlarmTypeEnumOnTime
                alarmTypeEnumBeforeTime = alarmSettings?.dhuhrAlarmTypeEnumBeforeTime
                beforeAlarmMin = alarmSettings?.dhuhrMinBeforeTime
                alarmOnTimeSoundPath = alarmSettings?.dhuhrSoundPathOnTime
                alarmBeforeTimeSoundPath = alarmSettings?.dhuhrSoundPathBeforeTime
                defaultAdhanPath = "asset:///sounds/ezan_ogle.mp3"
            }
            PrayerTimeEnum.ASR -> {
                time = prayerTime?.asrTime!!
                alarmTypeEnumOnTime = alarmSettings?.asrAlarmTypeEnumOnTime
                alarmTypeEnumBeforeTime = alarmSettings?.asrAlarmTypeEnumBeforeTime
                beforeAlarmMin = alarmSettings?.asrMinBeforeTime
                alarmOnTimeSoundPath = alarmSettings?.asrSoundPathOnTime
                alarmBeforeTimeSoundPath = alarmSettings?.asrSoundPathBeforeTime
                defaultAdhanPath = "asset:///sounds/ezan_ikindi.mp3"
            }
            PrayerTimeEnum.MAGHRIB -> {
                time = prayerTime?.maghribTime!!
                alarmTypeEnumOnTime = alarmSettings?.maghribAlarmTypeEnumOnTime
                alarmTypeEnumBeforeTime = alarmSettings?.maghribAlarmTypeEnumBeforeTime
                beforeAlarmMin = alarmSettings?.maghribMinBeforeTime
                alarmOnTimeSoundPath = alarmSettings?.maghribSoundPathOnTime
                alarmBeforeTimeSoundPath = alarmSettings?.maghribSoundPathBeforeTime
                defaultAdhanPath = "asset:///sounds/ezan_aksam.mp3"
            }
            PrayerTimeEnum.ISHA -> {
                time = prayerTime?.ishaTime!!
                alarmTypeEnumOnTime = alarmSettings?.ishaAlarmTypeEnumOnTime
                alarmTypeEnumBeforeTime = alarmSettings?.ishaAlarmTypeEnumBeforeTime
                beforeAlarmMin = alarmSettings?.ishaMinBeforeTime
                alarmOnTimeSoundPath = alarmSettings?.ishaSoundPathOnTime
                alarmBeforeTimeSoundPath = alarmSettings?.ishaSoundPathBeforeTime
                defaultAdhanPath = "asset:///sounds/ezan_yatsi.mp3"
            }
            else -> {}
        }
    }

    /**
     * This block comes after the property declarations, so it runs after their initializers and
     * the values set by setValues are not overwritten by those defaults.
     */
    init {
        beforeAlarmMin = 0
        setValues(prayerTimeEnum)
    }
}
