/*
 * Server reply whose resultObject holds a VersesHadithsPrayersArrays, so entries arrive grouped
 * into four lists under one response.
 */
package tr.gov.elbedor.namazvaktim.models.responses

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.models.ResultMessage
import tr.gov.elbedor.namazvaktim.models.VersesHadithsPrayersArrays

/**
 * When the whole resultObject key is missing, resultsObject is null and none of the four lists can
 * be reached.
 */
class VersesHadithsPrayersResponse (
    @SerializedName(value = "success")
    var isSuccessful: Boolean,

    @SerializedName(value = "resultMessage")
    var resultMessage: ResultMessage?,

    @SerializedName(value = "resultObject")
    var resultsObject: VersesHadithsPrayersArrays?,

    @SerializedName(value = "serverTime")
    var serverTime: DateTime
)
