/*
 * Maps each incoming tick to a registerScreenReceiver call on a newly constructed
 * PrayerTimesNotificationService. The tick value is not used.
 */
package app.alarm.actions

import io.reactivex.functions.Function
import tr.gov.elbedor.namazvaktim.services.PrayerTimesNotificationService

object PrayerTimesStartAction : Function<Long, Unit> {
    override fun apply(tick: Long) {
        PrayerTimesNotificationService().registerScreenReceiver()
    }
}
