package app.location.callbacks

class ActivityFinishAction(
    val owner: PrayerTimesSaveHandler<*, *>
) : e0.a.t.a {

    /**
     * This is the completion action of the prayer-times update started in PrayerTimesSaveHandler.
     * It closes that handler's activity.
     */
    override fun run() {
        owner.activity.finish()
    }

}
