/*
 * Pairs an id with a version number, starting at 1, and an optional update time.
 */
package tr.gov.elbedor.namazvaktim.models

import org.joda.time.DateTime

class PrayerTimeVersion (
    var id: Int = 0,
    var version: Int = 1,
    var updateTime: DateTime? = null)
