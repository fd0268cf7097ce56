/*
 * Completion action that logs and posts EventUpdatePrayerTimes with the owner's current
 * updateSucceeded flag. It must therefore run after the prayer-time writes have set that flag.
 */
package app.cache.workers

import app.image.request.RxBus
import io.reactivex.functions.Action
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent

class RxEventPublishAction(val updateTimes: UpdateTimesConsumer) : Action {
    override fun run() {
        n0.log.Logger.verbose("subscribe")
        n0.log.Logger.verbose("RxBus published EventUpdatePrayerTimes(%s))", updateTimes.owner.updateSucceeded.element.toString())
        RxBus.post(RxEvent.EventUpdatePrayerTimes(updateTimes.owner.updateSucceeded.element))
    }
}
