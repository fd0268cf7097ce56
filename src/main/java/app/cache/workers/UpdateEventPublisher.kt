/*
 * Error consumer that logs the received throwable and then still posts a prayer-times update event
 * on RxBus carrying the shared flag.
 */
package app.cache.workers

import app.image.request.RxBus
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent

class UpdateEventPublisher(private val changeable: Ref.BooleanRef) : Consumer<Any> {

    override fun accept(error: Any) {
        n0.log.Logger.logThrowable(error as Throwable?)

        n0.log.Logger.verbose("RxBus published EventUpdatePrayerTimes(%s))", changeable.element.toString())

        // The flag is read at post time, so any earlier write through the shared Ref is reflected.
        RxBus.post(RxEvent.EventUpdatePrayerTimes(changeable.element))
    }

}
