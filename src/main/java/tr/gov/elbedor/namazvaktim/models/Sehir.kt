package tr.gov.elbedor.namazvaktim.models

import com.google.gson.annotations.SerializedName as b_2

/**
 * Every field is nullable, so each read needs a null check. Abbreviation and UTC offset each come
 * in plain and DST forms, and offsets and dates are kept as strings, not parsed values.
 */
data class Sehir (
    @b_2("id")
    var id : Int?,
    @b_2("cityNameTR")
    var cityNameTR : String?,
    @b_2("cityNameEN")
    var cityNameEN : String?,
    @b_2("stateID")
    var stateID : Int?,
    @b_2("countryID")
    var countryID : Int?,
    @b_2("latitude")
    var latitude : Double?,
    @b_2("longitude")
    var longitude : Double?,
    @b_2("sm")
    var sm : Double?,
    @b_2("ps")
    var ps : Double?,
    @b_2("qibleAngle")
    var qibleAngle : Int?,
    @b_2("iCode")
    var iCode : Int?,
    @b_2("ianaTimeZone")
    var ianaTimeZone : String?,
    @b_2("windowsTimeZone")
    var windowsTimeZone : String?,
    @b_2("abbreviation")
    var abbreviation : String?,
    @b_2("abbreviationWithDst")
    var abbreviationWithDst : String?,
    @b_2("utcOffset")
    var utcOffset : String?,
    @b_2("utcOffsetWithDst")
    var utcOffsetWithDst : String?,
    @b_2("createdDate")
    var createdDate : String?,
    @b_2("updatedDate")
    var updatedDate : String?
)
