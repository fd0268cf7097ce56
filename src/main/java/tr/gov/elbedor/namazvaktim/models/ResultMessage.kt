package tr.gov.elbedor.namazvaktim.models

import r.e.d.r.b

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
