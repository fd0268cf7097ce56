package app.locale

import java.util.Locale
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum

/**
 * Maps the app's language choice to the locale sent to the server, e.g. TR to "tr-TR".
 */
object LocaleHelper {
    fun toLocale(lang: LanguageEnum): Locale = when (lang) {
        LanguageEnum.TR -> Locale("tr", "TR")
        LanguageEnum.EN -> Locale("en", "US")
        LanguageEnum.RU -> Locale("ru", "RU")
        LanguageEnum.AR -> Locale("ar", "SA")
        LanguageEnum.KA -> Locale("ka", "GE")
    }
}
