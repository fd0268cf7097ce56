/*
 * Holds a user's preferences as mutable properties, each with a default value, so calling the
 * constructor with no arguments gives a complete object.
 */
package tr.gov.elbedor.namazvaktim.models

import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.futures.location.utils.VoiceEnum

/**
 * Only the six background strings start as null; every other property has a non-null default.
 */
class UserSettings(

    var id: Int = 0,
    var defaultLanguage: LanguageEnum = LanguageEnum.TR,
    var voiceEnum: VoiceEnum = VoiceEnum.YC,
    var prayerTimeVersion: Int = 1,
    var isPrayerTimesNotificationActive: Boolean = false,
    var isSilentModeActive: Boolean = false,
    var isMonthlyPrayerTimesActive: Boolean = true,
    var fajrBg: String? = null,
    var sunBg: String? = null,
    var dhuhrBg: String? = null,
    var asrBg: String? = null,
    var maghribBg: String? = null,
    var ishaBg: String? = null

)
