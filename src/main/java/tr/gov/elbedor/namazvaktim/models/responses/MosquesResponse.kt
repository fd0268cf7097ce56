/*
 * Carries one server reply whose result is a list of Mosque objects, next to a success flag, a
 * message and the server time.
 */
package tr.gov.elbedor.namazvaktim.models.responses

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.models.Mosque
import tr.gov.elbedor.namazvaktim.models.ResultMessage

/**
 * A missing resultObject key gives a null list, which differs from an empty list of mosques.
 */
class MosquesResponse(
    @SerializedName(value = "success")
    var isSuccessful: Boolean,

    @SerializedName(value = "resultMessage")
    var resultMessage: ResultMessage?,

    @SerializedName(value = "resultObject")
    var resultObject: List<Mosque>?,

    @SerializedName(value = "serverTime")
    var serverTime: DateTime
)
