/*
 * Lists five language codes as enum constants: TR, EN, RU, AR and KA.
 */
package tr.gov.elbedor.namazvaktim.futures.language.utils

enum class LanguageEnum {
    TR, EN, RU, AR, KA
}
