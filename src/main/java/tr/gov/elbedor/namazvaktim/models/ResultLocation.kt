/*
 * Gson target pairing a location with its PrayerTime list; either stays null if its key is absent.
 */
package tr.gov.elbedor.namazvaktim.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class ResultLocation(
    @SerializedName("konum")
    var location: MyLocation? = null,
    @SerializedName("namazVakti")
    var prayerTimes: List<PrayerTime>? = null
) : Serializable
