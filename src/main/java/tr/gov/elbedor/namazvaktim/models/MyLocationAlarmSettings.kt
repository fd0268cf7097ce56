/*
 * Pairs an optional MyLocation with an optional AlarmSettings, both mutable.
 */
package tr.gov.elbedor.namazvaktim.models

data class MyLocationAlarmSettings(var location:MyLocation?,
                                   var alarmSettings: AlarmSettings?
                                  )
