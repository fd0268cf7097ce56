/*
 * Room converters that store a Joda DateTime as epoch milliseconds and pass null through. A
 * rebuilt value uses the default time zone, not the zone it was saved with.
 */
package app.cache.converters

import androidx.room.TypeConverter
import org.joda.time.DateTime

class DateTimeConverter {
    @TypeConverter
    fun dateTimeToLong(time: DateTime?) = time?.millis
    @TypeConverter
    fun longToDateTime(millis: Long?) =
        if (millis != null) DateTime(millis)
        else null
}
