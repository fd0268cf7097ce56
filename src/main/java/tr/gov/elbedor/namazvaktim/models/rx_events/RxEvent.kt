/*
 * Groups small data event payloads: two carry update flags, and three carry visibility flags for
 * the first, second and third alarm intro.
 */
package tr.gov.elbedor.namazvaktim.models.rx_events

class RxEvent {
    data class EventUpdateVersesHadithsPrayers(val isUpdate: Boolean)
    data class EventUpdatePrayerTimes(val isUpdate: Boolean)

    data class EventSetAlarmIntroFirst(val isVisible: Boolean)
    data class EventSetAlarmIntroSecond(val isVisible: Boolean)
    data class EventSetAlarmIntroThird(val isVisible: Boolean)

}
