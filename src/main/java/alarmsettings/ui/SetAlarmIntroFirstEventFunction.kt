package alarmsettings.ui

import app.image.request.RxBus
import io.reactivex.functions.Function
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent

// Publishes the first set-alarm intro event for each emitted tick.
object SetAlarmIntroFirstEventFunction : Function<Long, Unit> {
    /**
     * The tick value is ignored, and each emission publishes one event.
     */
    override fun apply(tick: Long) {
        RxBus.post(RxEvent.EventSetAlarmIntroFirst(true))
    }
}
