/*
 * Receives the result of the alarm-settings lookup and, if the lookup succeeded and the activity
 * has at least one result location, schedules every prayer alarm for the first location using
 * today's times.
 */
package app.main.location

import app.alarm.AlarmScheduler
import io.reactivex.functions.BiConsumer
import tr.gov.elbedor.namazvaktim.models.AlarmSettings

class AlarmSettingsConsumer(val owner: LocationLoadAction) : BiConsumer<AlarmSettings?, Throwable?> {
    override fun accept(alarmSettings: AlarmSettings?, t: Throwable?) {
        // A failed lookup is ignored here, because the chain that uses this consumer logs errors
        // in its own doOnError step.
        if (t != null) {
            return
        }
        val activity = owner.result.parent.callbackOwner.activity
        // An empty lookup arrives with both arguments null, so it skips scheduling. The !! calls
        // below throw if the first location lacks an id, district, time zone or today's times.
        if (activity.resultLocations != null && activity.resultLocations!!.size > 0 && alarmSettings != null) {
            AlarmScheduler.scheduleAllPrayers(
                    activity.resultLocations!![0].location!!.id!!.toInt(),
                    activity.resultLocations!![0].location!!.district!!,
                    activity.resultLocations!![0].location!!.timeZone!!,
                    activity.resultLocations!![0].currentDayPrayerTime!!, alarmSettings)
        }
    }
}
