/*
 * Callback for the verses insert that posts EventUpdateVersesHadithsPrayers(true) only when no
 * error occurred. A failure posts no event at all.
 */
package app.cache.workers

import app.image.request.RxBus
import io.reactivex.functions.BiConsumer
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent

object RxEventPublisher : BiConsumer<List<*>?, Throwable?> {
    override fun accept(versesHadithsPrayers: List<*>?, e: Throwable?) {
        if (e == null) {
            RxBus.post(RxEvent.EventUpdateVersesHadithsPrayers(true))
        }
    }
}
