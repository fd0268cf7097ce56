/*
 * Five voice options as bare enum constants, with ordinals 0 through 4.
 */
package tr.gov.elbedor.namazvaktim.futures.location.utils

enum class VoiceEnum { YC, OS, DK, ID, TA }
