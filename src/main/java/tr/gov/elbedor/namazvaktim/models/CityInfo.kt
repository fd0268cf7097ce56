package tr.gov.elbedor.namazvaktim.models

import wa.b_2

/**
 * sehir is nullable, so callers must check it before reading fields.
 */
data class CityInfo(
    @b_2("sehir")
    var sehir: Sehir?
)
