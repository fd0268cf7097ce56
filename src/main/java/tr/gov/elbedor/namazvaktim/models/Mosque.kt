/*
 * Mosque record read from JSON by Gson, with each SerializedName giving the wire key for the
 * property under it.
 */
package tr.gov.elbedor.namazvaktim.models

import com.google.gson.annotations.SerializedName

data class Mosque(
    @SerializedName("camiid")
    var id: Int?,

    @SerializedName("adi")
    var name: String?,

    @SerializedName("latitude")
    var latitude:Double?,

    @SerializedName("longitude")
    var longitude:Double?,

    @SerializedName("iladi")
    var city: String?,

    @SerializedName("ilceadi")
    var district: String?
)
