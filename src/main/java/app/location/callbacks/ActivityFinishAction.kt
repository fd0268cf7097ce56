/*
 * Completion callback that finishes the activity of its PrayerTimesSaveHandler owner.
 */
package app.location.callbacks

class ActivityFinishAction(
    val owner: PrayerTimesSaveHandler
) : io.reactivex.functions.Action {

    override fun run() {
        owner.activity.finish()
    }

}
