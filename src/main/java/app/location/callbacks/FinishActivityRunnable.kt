/*
 * Rx completion action that finishes the activity held by the given PrayerTimesSaveConsumer.
 */
package app.location.callbacks

import io.reactivex.functions.Action

class FinishActivityRunnable(
    private val prayerTimesConsumer: PrayerTimesSaveConsumer<*, *>
) : Action {
    override fun run() {
        prayerTimesConsumer.activity.finish()
    }
}
