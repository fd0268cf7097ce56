package tr.gov.elbedor.namazvaktim.models

import java.io.Serializable

import r.e.d.r.b

/**
 * prayerTimes equality is element identity, since PrayerTime overrides no equals.
 */
data class ResultLocation(
    @b("konum")
    var location: MyLocation? = null,
    @b("namazVakti")
    var prayerTimes: List<PrayerTime>? = null
) : Serializable
