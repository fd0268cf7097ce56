/*
 * Bundles a location with two non-null PrayerTime objects, one for today and one for tomorrow.
 */
package tr.gov.elbedor.namazvaktim.models

import java.io.Serializable

class ResultLocationDailyPrayerTime (var location: MyLocation,
                                var currentDayPrayerTime: PrayerTime,
                                var tomorrowPrayerTime: PrayerTime) : Serializable
