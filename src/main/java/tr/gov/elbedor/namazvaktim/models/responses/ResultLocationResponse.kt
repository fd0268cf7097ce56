/*
 * Server reply whose resultObject key fills resultLocation, a single ResultLocation, beside the
 * success flag, message and server time.
 */
package tr.gov.elbedor.namazvaktim.models.responses

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.ResultMessage

/**
 * serverTime is a Joda DateTime, which Gson cannot read without a registered type adapter.
 */
class ResultLocationResponse(
    @SerializedName(value = "success")
    var isSuccessful: Boolean,

    @SerializedName(value = "resultMessage")
    var resultMessage: ResultMessage?,

    @SerializedName(value = "resultObject")
    var resultLocation: ResultLocation?,

    @SerializedName(value = "serverTime")
    var serverTime: DateTime
)
