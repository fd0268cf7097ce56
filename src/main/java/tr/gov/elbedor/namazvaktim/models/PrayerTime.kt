/*
 * Holds the prayer times, Gregorian date, Hijri date strings and background strings that Gson
 * parses from JSON, and lets a stored instance be refreshed in place from a newly parsed one. Each
 * JSON key is bound to a property through @SerializedName, so renaming a property keeps parsing
 * working, but changing an annotation string breaks it. All fields are nullable, so any key
 * missing from the payload leaves its field null.
 */
package tr.gov.elbedor.namazvaktim.models

import java.io.Serializable

import org.joda.time.DateTime

import com.google.gson.annotations.SerializedName

class PrayerTime : Serializable {
    var id: Int? = null
    var lid: Int? = null

    /**
     * Gson can only turn these JSON values into DateTime if a Joda DateTime type adapter is
     * registered on the Gson instance.
     */
    @SerializedName("imsak")
    var fajrTime: DateTime? = null

    @SerializedName("gunes")
    var sunTime: DateTime? = null

    @SerializedName("ogle")
    var dhuhrTime: DateTime? = null

    @SerializedName("ikindi")
    var asrTime: DateTime? = null

    @SerializedName("aksam")
    var maghribTime: DateTime? = null

    @SerializedName("yatsi")
    var ishaTime: DateTime? = null

    @SerializedName("gunes_dogus")
    var sunriseTime: DateTime? = null

    @SerializedName("gunes_batis")
    var sunsetTime: DateTime? = null

    @SerializedName("kible_saati")
    var qiblaTime: DateTime? = null

    @SerializedName("miladi_tarih_uzun_Iso8601")
    var gregorianDate: DateTime? = null

    @SerializedName("hicri_tarih_uzun")
    var hijriDateStr: String? = null

    @SerializedName("hicri_tarih_kisa")
    var hijriDateShortStr: String? = null

    @SerializedName("imsak_bg")
    var fajrBg: String? = null

    @SerializedName("gunes_bg")
    var sunBg: String? = null

    @SerializedName("ogle_bg")
    var dhuhrBg: String? = null

    @SerializedName("ikindi_bg")
    var asrBg: String? = null

    @SerializedName("aksam_bg")
    var maghribBg: String? = null

    @SerializedName("yatsi_bg")
    var ishaBg: String? = null

    @SerializedName("ayin_sekli_url")
    var moonPositionBg: String? = null

    /**
     * Fields are assigned by reference, so both objects then share the same DateTime and String
     * instances, which is harmless because both types are immutable.
     */
    fun updateTimes(prayerTime: PrayerTime) {
        // Copies every time, date and background field; id and lid are kept
        fajrTime = prayerTime.fajrTime
        sunTime = prayerTime.sunTime
        dhuhrTime = prayerTime.dhuhrTime
        asrTime = prayerTime.asrTime
        maghribTime = prayerTime.maghribTime
        ishaTime = prayerTime.ishaTime
        sunriseTime = prayerTime.sunriseTime
        sunsetTime = prayerTime.sunsetTime
        qiblaTime = prayerTime.qiblaTime
        gregorianDate = prayerTime.gregorianDate
        hijriDateStr = prayerTime.hijriDateStr
        hijriDateShortStr = prayerTime.hijriDateShortStr
        fajrBg = prayerTime.fajrBg
        sunBg = prayerTime.sunBg
        dhuhrBg = prayerTime.dhuhrBg
        asrBg = prayerTime.asrBg
        maghribBg = prayerTime.maghribBg
        ishaBg = prayerTime.ishaBg
        moonPositionBg = prayerTime.moonPositionBg
    }
}
