/*
 * Works out which prayer slot the current moment falls in from one day's prayer times, and derives
 * a background, a countdown and a label from that slot. getCurrentPrayer does the classifying. The
 * other functions call it first and branch on its PrayerTimeEnum, so they all agree on the slot.
 * Every time is shifted into the zone named by the timeZone ID before it is compared.
 */
package app.prayer.calc

import android.content.Context
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Interval
import org.joda.time.Period
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.UserSettings
import java.util.Locale

/**
 * Throws a NullPointerException if the background setting for the chosen slot is null.
 */
fun getPrayerBackground(
   prayerTime: PrayerTime,
   userSettings: UserSettings,
   timeZone: String,
): String {
   return when (getCurrentPrayer(prayerTime, timeZone)) {
      PrayerTimeEnum.FAJR -> userSettings.fajrBg!!
      PrayerTimeEnum.SUN -> userSettings.sunBg!!
      PrayerTimeEnum.DHUHR -> userSettings.dhuhrBg!!
      PrayerTimeEnum.ASR -> userSettings.asrBg!!
      PrayerTimeEnum.MAGHRIB -> userSettings.maghribBg!!
      else -> userSettings.ishaBg!!
   }
}

fun getCurrentPrayer(
   prayerTime: PrayerTime,
   timeZone: String,
): PrayerTimeEnum {
   val dateTimeZone = DateTimeZone.forID(timeZone)
   val now = DateTime().withZone(dateTimeZone)

   // Marks the end of the Isha slot. Interval excludes its end, so the last millisecond,
   // 23:59:59.999, falls through to NIGHT, as does any moment outside this date.
   val todayLast = prayerTime.gregorianDate?.withZone(dateTimeZone)?.withTime(23,59,59,999)
   val fajr = prayerTime.fajrTime?.withZone(dateTimeZone)
   val sun = prayerTime.sunTime?.withZone(dateTimeZone)
   val dhuhr = prayerTime.dhuhrTime?.withZone(dateTimeZone)
   val asr = prayerTime.asrTime?.withZone(dateTimeZone)
   val maghrib = prayerTime.maghribTime?.withZone(dateTimeZone)
   val isha = prayerTime.ishaTime?.withZone(dateTimeZone)

   // Each Interval includes its start and excludes its end. With sun at 06:30, a now of exactly
   // 06:30 gives SUN, not FAJR. Joda's Interval throws if an end comes before its start, so the
   // times must be in ascending order.
   return when {
      Interval(fajr, sun).contains(now) -> PrayerTimeEnum.FAJR
      Interval(sun, dhuhr).contains(now) -> PrayerTimeEnum.SUN
      Interval(dhuhr, asr).contains(now) -> PrayerTimeEnum.DHUHR
      Interval(asr, maghrib).contains(now) -> PrayerTimeEnum.ASR
      Interval(maghrib, isha).contains(now) -> PrayerTimeEnum.MAGHRIB
      Interval(isha, todayLast).contains(now) -> PrayerTimeEnum.ISHA
      else -> PrayerTimeEnum.NIGHT
   }
}

fun getRemainingPeriod(
   currentPrayerTime: PrayerTime,
   tomorrowPrayerTime: PrayerTime,
   timeZone: String,
): Period {
   val currentPrayer = getCurrentPrayer(currentPrayerTime, timeZone)

   val dateTimeZone = DateTimeZone.forID(timeZone)
   val now = DateTime().withZone(dateTimeZone)

   val fajr = currentPrayerTime.fajrTime?.withZone(dateTimeZone)
   val sun = currentPrayerTime.sunTime?.withZone(dateTimeZone)
   val dhuhr = currentPrayerTime.dhuhrTime?.withZone(dateTimeZone)
   val asr = currentPrayerTime.asrTime?.withZone(dateTimeZone)
   val maghrib = currentPrayerTime.maghribTime?.withZone(dateTimeZone)
   val isha = currentPrayerTime.ishaTime?.withZone(dateTimeZone)
   val tomorrowFajr = tomorrowPrayerTime.fajrTime?.withZone(dateTimeZone)

   // NIGHT counts down to this PrayerTime's own Fajr, which fits the hours before dawn. ISHA
   // counts across midnight to tomorrowPrayerTime's Fajr.
   return when (currentPrayer) {
      PrayerTimeEnum.FAJR -> Period(now, sun)
      PrayerTimeEnum.SUN -> Period(now, dhuhr)
      PrayerTimeEnum.DHUHR -> Period(now, asr)
      PrayerTimeEnum.ASR -> Period(now, maghrib)
      PrayerTimeEnum.MAGHRIB -> Period(now, isha)
      PrayerTimeEnum.ISHA -> Period(now, tomorrowFajr)
      PrayerTimeEnum.NIGHT -> Period(now, fajr)
   }
}

fun getRemainingTimeText(
   context: Context,
   prayerTime: PrayerTime,
   timeZone: String,
): String {
   // Each label names the next slot, which matches the target chosen in getRemainingPeriod. ISHA
   // and NIGHT both point to Fajr.
   val text = when (getCurrentPrayer(prayerTime, timeZone)) {
      PrayerTimeEnum.FAJR -> context.getString(R.string.remaining_time_sun).format(Locale.getDefault())
      PrayerTimeEnum.SUN -> context.getString(R.string.remaining_time_dhuhr).format(Locale.getDefault())
      PrayerTimeEnum.DHUHR -> context.getString(R.string.remaining_time_asr).format(Locale.getDefault())
      PrayerTimeEnum.ASR -> context.getString(R.string.remaining_time_maghrib).format(Locale.getDefault())
      PrayerTimeEnum.MAGHRIB -> context.getString(R.string.remaining_time_isha).format(Locale.getDefault())
      PrayerTimeEnum.ISHA -> context.getString(R.string.remaining_time_fajr).format(Locale.getDefault())
      PrayerTimeEnum.NIGHT -> context.getString(R.string.remaining_time_fajr).format(Locale.getDefault())
   }

   // The trailing space keeps any text joined after the label separate from it.
   return "$text "
}

/**
 * JvmName is needed here because this extension compiles to the same JVM signature as the
 * top-level getCurrentPrayer(PrayerTime, String).
 */
@JvmName("currentPrayerOf")
fun PrayerTime.getCurrentPrayer(timeZone: String): PrayerTimeEnum = getCurrentPrayer(this, timeZone)

/**
 * Renamed for the same reason, since it would otherwise clash with the top-level
 * getRemainingPeriod.
 */
@JvmName("remainingPeriodOf")
fun PrayerTime.getRemainingPeriod(tomorrowPrayerTime: PrayerTime, timeZone: String): Period = getRemainingPeriod(this, tomorrowPrayerTime, timeZone)
