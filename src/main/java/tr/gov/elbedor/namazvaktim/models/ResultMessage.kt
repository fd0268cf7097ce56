/*
 * Gson target for a message's type, content and code, each null when its key is absent.
 */
package tr.gov.elbedor.namazvaktim.models

import com.google.gson.annotations.SerializedName

data class ResultMessage(
    @SerializedName("messageType")
    var messageType: Int?,

    @SerializedName("messageContent")
    var messageContent: String?,

    @SerializedName("messageCode")
    var messageCode: Int?
)
