package tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils

/**
 * What an alarm does at its time. AlarmTypeConverter stores the ordinal (0 MUTED, 1 ADHAN, 2 PHONE),
 * so the order of the constants must not change.
 */
enum class AlarmTypeEnum { MUTED, ADHAN, PHONE }
