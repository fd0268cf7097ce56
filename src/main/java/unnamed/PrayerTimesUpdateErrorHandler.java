/*
 * An RxJava error consumer for the prayer-times update. It logs the throwable, then posts
 * EventUpdatePrayerTimes on RxBus carrying the owner's updateSucceeded value, so subscribers are
 * notified even when the update fails.
 */
package unnamed;

import app.image.request.RxBus;
import app.cache.workers.UpdateTimesConsumer;

import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent;

/**
 * On an error, logs it and still publishes {@link RxEvent.EventUpdatePrayerTimes} for the changed location.
 */
public final class PrayerTimesUpdateErrorHandler implements io.reactivex.functions.Consumer {
    public final int variant;
    public final Object owner;

    public PrayerTimesUpdateErrorHandler(int variant, Object owner) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final void accept(Object it) {
        int variant = this.variant;
        // Variants 0, 1 and 2 all run the same body; other values throw.
        if (variant != 0 && variant != 1 && variant != 2) {
            throw null;
        }
        n0.log.Logger.logThrowable((Throwable) it);
        n0.log.Logger.verbose("RxBus published EventUpdatePrayerTimes(%s))",
                String.valueOf(((UpdateTimesConsumer) this.owner).owner.updateSucceeded.element));
        // The flag is read again at post time, so the event carries whatever value the flag holds
        // at that moment.
        RxBus.INSTANCE.post(new RxEvent.EventUpdatePrayerTimes(((UpdateTimesConsumer) this.owner).owner.updateSucceeded.element));
    }
}
