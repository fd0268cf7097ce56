/*
 * When run, it finishes the activity held by the given PrayerTimesUpdateConsumer.
 */
package app.location.callbacks

import io.reactivex.functions.Action

internal class FinishActivityAction(val consumer: PrayerTimesUpdateConsumer) : Action {

    override fun run() {
        consumer.activity.finish()
    }

}
