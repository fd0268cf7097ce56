package tr.gov.elbedor.namazvaktim.models

import com.google.gson.annotations.SerializedName as b_2

/**
 * sehir is nullable, so callers must check it before reading fields.
 */
data class CityInfo(
    @b_2("sehir")
    var sehir: Sehir?
)
