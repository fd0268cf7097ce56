package app.date.constants

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.DateTime

object DateConstants {
    /**
     * Computed once, on first access to the object, and never updated afterwards.
     */
    val dateText: String
    val formatter: DateTimeFormatter = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss.SSS")

    init {
        // Midnight of 1 June 2020 in the default time zone, formatted with the pattern above
        val date = DateTime()
        dateText = formatter.print(date.withDate(2020, 6, 1).withTime(0, 0, 0, 0))
    }
}
