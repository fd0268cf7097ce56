/*
 * Receives the row count from the alarm-settings update; a count above zero reschedules every
 * prayer for the location when save-for-all is set and then dismisses the sheet, while zero leaves
 * the sheet open.
 */
package alarmsettings.ui

import app.alarm.AlarmScheduler
import io.reactivex.functions.Consumer

class SaveAlarmConsumer(private val fragment: SetAlarmBottomSheet) : Consumer<Any?> {
    override fun accept(rowCount: Any?) {
        if (rowCount as Int > 0) {
            if (fragment.myLocationAlarm.isSaveForAll) AlarmScheduler.scheduleAllPrayers(
                fragment.myLocationAlarm.locationID,
                fragment.myLocation.district!!,
                fragment.myLocationAlarm.timeZone,
                fragment.prayerTime,
                fragment.myLocationAlarm.alarmSettings!!
            )
            fragment.dismiss()
        }
    }

}
