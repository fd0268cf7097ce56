package app.cache.converters

import androidx.room.TypeConverter
import org.joda.time.DateTime

class DateTimeConverter {
    @TypeConverter
    fun dateTimeToLong(time: DateTime?) = time?.millis
    @TypeConverter
    fun longToDateTime(l: Long?) =
        if (l != null) DateTime(l)
        else null
}
