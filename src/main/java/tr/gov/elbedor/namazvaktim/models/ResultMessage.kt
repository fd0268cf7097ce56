package tr.gov.elbedor.namazvaktim.models

import com.google.gson.annotations.SerializedName as b

/**
 * With no defaults, all three arguments must be passed, though each may be null.
 */
data class ResultMessage(
    @b("messageType")
    var messageType: Int?,

    @b("messageContent")
    var messageContent: String?,

    @b("messageCode")
    var messageCode: Int?
)
