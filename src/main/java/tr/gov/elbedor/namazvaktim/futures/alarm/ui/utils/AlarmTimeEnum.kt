package tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils

/**
 * Which of a prayer's two alarms is meant: the one at the prayer time or the one some minutes before.
 */
enum class AlarmTimeEnum { ONTIME, BEFORETIME }
