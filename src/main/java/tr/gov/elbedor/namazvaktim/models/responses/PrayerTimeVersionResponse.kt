/*
 * Server reply holding one PrayerTimeVersion result beside a success flag, a message and the
 * server time.
 */
package tr.gov.elbedor.namazvaktim.models.responses

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.models.PrayerTimeVersion
import tr.gov.elbedor.namazvaktim.models.ResultMessage

/**
 * Gson fills these properties without calling this constructor, so an absent success key leaves
 * isSuccessful false.
 */
class PrayerTimeVersionResponse(
    @SerializedName(value = "success")
    var isSuccessful: Boolean,

    @SerializedName(value = "resultMessage")
    var resultMessage: ResultMessage?,

    @SerializedName(value = "resultObject")
    var resultObject: PrayerTimeVersion?,

    @SerializedName(value = "serverTime")
    var serverTime: DateTime
)
