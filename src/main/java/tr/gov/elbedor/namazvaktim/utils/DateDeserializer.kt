/*
 * Gson deserializer that turns a JSON string into a Joda DateTime by trying a fixed list of
 * patterns in order. For each pattern, SimpleDateFormat checks the text first and Joda then parses
 * it strictly. A failure in either moves on to the next pattern, and when none fits a
 * JsonParseException lists them all.
 */
package tr.gov.elbedor.namazvaktim.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class DateDeserializer : JsonDeserializer<DateTime> {
    /**
     * Order matters because the first pattern both parsers accept wins: "14:05" fails the first
     * pattern and is returned by HH:mm.
     */
    private val dateFormats = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ",
        "HH:mm",
        "dd/MM/yyyy - HH:mm",
        "dd.MM.yyyy",
        "yyyy-MM-dd'T'HH:mm:ss"
    )

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DateTime {
        for (format in dateFormats) {
            try {
                SimpleDateFormat(format, Locale.getDefault()).parse(json.asString)
                // withOffsetParsed keeps the offset read from the text as the DateTime's zone
                // instead of converting it to the default zone.
                return DateTimeFormat.forPattern(format).withOffsetParsed().parseDateTime(json.asString)
            } catch (ignored: ParseException) {
            } catch (ignored: IllegalArgumentException) {
            }
        }
        throw JsonParseException("Unparseable date: \"" + json.asString +
                    "\". Supported formats: " + dateFormats.contentToString())
    }
}
