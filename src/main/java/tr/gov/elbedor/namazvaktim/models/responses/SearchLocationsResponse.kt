/*
 * Server reply whose resultObject key fills resultSearchLocations, a SearchLocationsResults, along
 * with the success flag, message and server time.
 */
package tr.gov.elbedor.namazvaktim.models.responses

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.models.ResultMessage
import tr.gov.elbedor.namazvaktim.models.SearchLocationsResults

/**
 * Property names may differ from the JSON keys; only the SerializedName values must match the keys
 * the server sends.
 */
class SearchLocationsResponse(
    @SerializedName(value = "success")
    var isSuccessful: Boolean,

    @SerializedName(value = "resultMessage")
    var resultMessage: ResultMessage?,

    @SerializedName(value = "resultObject")
    var resultSearchLocations: SearchLocationsResults?,

    @SerializedName(value = "serverTime")
    var serverTime: DateTime
)
