package tr.gov.elbedor.namazvaktim.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName as b

/**
 * prayerTimes equality is element identity, since PrayerTime overrides no equals.
 */
data class ResultLocation(
    @b("konum")
    var location: MyLocation? = null,
    @b("namazVakti")
    var prayerTimes: List<PrayerTime>? = null
) : Serializable
