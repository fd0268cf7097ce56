/*
 * Holds the JSON object under key "sehir"; null when that key is absent.
 */
package tr.gov.elbedor.namazvaktim.models

import com.google.gson.annotations.SerializedName

data class CityInfo(
    @SerializedName("sehir")
    var sehir: Sehir?
)
