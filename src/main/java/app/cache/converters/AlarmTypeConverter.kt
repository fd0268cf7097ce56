/*
 * Room converters that store AlarmTypeEnum as its ordinal and read it back through a fixed table:
 * 0, 1 and 2 give MUTED, ADHAN and PHONE, and any other value or null gives null.
 */
package app.cache.converters

import androidx.room.TypeConverter
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTypeEnum

class AlarmTypeConverter {
    @TypeConverter
    fun alarmTypeToInteger(alarmType: AlarmTypeEnum?) = alarmType?.ordinal
    @TypeConverter
    fun integerToAlarmType(integer: Int?): AlarmTypeEnum? = when(integer) {
        0 -> AlarmTypeEnum.MUTED
        1 -> AlarmTypeEnum.ADHAN
        2 -> AlarmTypeEnum.PHONE
        else -> null
    }
}
