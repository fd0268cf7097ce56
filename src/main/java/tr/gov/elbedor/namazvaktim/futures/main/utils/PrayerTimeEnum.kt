/*
 * Seven prayer-time slots in daily order, with ordinals 0 (FAJR) through 6 (NIGHT).
 */
package tr.gov.elbedor.namazvaktim.futures.main.utils

enum class PrayerTimeEnum { FAJR, SUN, DHUHR, ASR, MAGHRIB, ISHA, NIGHT }
