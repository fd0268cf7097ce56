package tr.gov.elbedor.namazvaktim.models

import java.io.Serializable

import org.joda.time.DateTime

import com.google.gson.annotations.SerializedName as b

/**
 * Every field is nullable and defaults to null, so a no-arg constructor exists and any field may
 * be unset. Serializing fails unless every field type is Serializable.
 */
class PrayerTime : Serializable {
    var id: Int? = null
    var lid: Int? = null

    @b("imsak")
    var fajrTime: DateTime? = null

    @b("gunes")
    var sunTime: DateTime? = null

    @b("ogle")
    var dhuhrTime: DateTime? = null

    @b("ikindi")
    var asrTime: DateTime? = null

    @b("aksam")
    var maghribTime: DateTime? = null

    @b("yatsi")
    var ishaTime: DateTime? = null

    @b("gunes_dogus")
    var sunriseTime: DateTime? = null

    @b("gunes_batis")
    var sunsetTime: DateTime? = null

    @b("kible_saati")
    var qiblaTime: DateTime? = null

    @b("miladi_tarih_uzun_Iso8601")
    var gregorianDate: DateTime? = null

    @b("hicri_tarih_uzun")
    var hijriDateStr: String? = null

    @b("hicri_tarih_kisa")
    var hijriDateShortStr: String? = null

    @b("imsak_bg")
    var fajrBg: String? = null

    @b("gunes_bg")
    var sunBg: String? = null

    @b("ogle_bg")
    var dhuhrBg: String? = null

    @b("ikindi_bg")
    var asrBg: String? = null

    @b("aksam_bg")
    var maghribBg: String? = null

    @b("yatsi_bg")
    var ishaBg: String? = null

    @b("ayin_sekli_url")
    var moonPositionBg: String? = null

    /**
     * Plain assignment with no merge: a null field in prayerTime overwrites a set value here.
     * DateTime and String references are shared, not cloned.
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
