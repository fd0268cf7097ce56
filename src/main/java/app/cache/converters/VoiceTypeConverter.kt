/*
 * Room converters that store VoiceEnum as its ordinal. On reading, 0 to 4 give YC, OS, DK, ID and
 * TA in that order, and any other integer or null gives null.
 */
package app.cache.converters

import androidx.room.TypeConverter
import tr.gov.elbedor.namazvaktim.futures.location.utils.VoiceEnum

class VoiceTypeConverter {
    @TypeConverter
    fun voiceTypeToInteger(voice: VoiceEnum?) = voice?.ordinal
    @TypeConverter
    fun integerToVoiceType(integer: Int?): VoiceEnum? = when(integer) {
        0 -> VoiceEnum.YC
        1 -> VoiceEnum.OS
        2 -> VoiceEnum.DK
        3 -> VoiceEnum.ID
        4 -> VoiceEnum.TA
        else -> null
    }
}
