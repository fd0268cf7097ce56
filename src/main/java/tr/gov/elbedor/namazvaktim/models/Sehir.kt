/*
 * Carries one city record parsed by Gson: names in two languages, state and country ids,
 * coordinates, a qibla angle, time zone identifiers, UTC offsets with and without DST, and created
 * and updated dates kept as raw strings. Every property is nullable and mutable, so a missing key
 * leaves its field null rather than failing the parse.
 */
package tr.gov.elbedor.namazvaktim.models

import com.google.gson.annotations.SerializedName

data class Sehir (
    @SerializedName("id")
    var id : Int?,
    @SerializedName("cityNameTR")
    var cityNameTR : String?,
    @SerializedName("cityNameEN")
    var cityNameEN : String?,
    @SerializedName("stateID")
    var stateID : Int?,
    @SerializedName("countryID")
    var countryID : Int?,
    @SerializedName("latitude")
    var latitude : Double?,
    @SerializedName("longitude")
    var longitude : Double?,
    @SerializedName("sm")
    var sm : Double?,
    @SerializedName("ps")
    var ps : Double?,
    @SerializedName("qibleAngle")
    var qibleAngle : Int?,
    @SerializedName("iCode")
    var iCode : Int?,
    @SerializedName("ianaTimeZone")
    var ianaTimeZone : String?,
    @SerializedName("windowsTimeZone")
    var windowsTimeZone : String?,
    @SerializedName("abbreviation")
    var abbreviation : String?,
    @SerializedName("abbreviationWithDst")
    var abbreviationWithDst : String?,
    @SerializedName("utcOffset")
    var utcOffset : String?,
    @SerializedName("utcOffsetWithDst")
    var utcOffsetWithDst : String?,
    @SerializedName("createdDate")
    var createdDate : String?,
    @SerializedName("updatedDate")
    var updatedDate : String?
)
