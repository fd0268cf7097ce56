package unnamed;

import app.network.api.LocationService;
import app.cache.workers.LocationLogConsumer;
import app.cache.workers.LocationLogConsumerAlt;
import app.prayer.times.core.updates.PrayerTimesUpdater;
import app.cache.workers.UpdateTimesConsumer;

import tr.gov.elbedor.namazvaktim.models.MyLocation;
import tr.gov.elbedor.namazvaktim.models.ResultLocation;

/**
 * Запоминает локацию и грузит для неё месячное расписание (NamazVakti/Aylik).
 * variant 1 и variant 0 отличаются только потребителем результата.
 */
public final class LocationPrayerTimesFunction<T, R> implements e0.a.t.d {
    public final int variant;
    public final Object owner;

    public LocationPrayerTimesFunction(int variant, Object owner) {
        this.variant = variant;
        this.owner = owner;
    }

    /**
     * Both variants store resLoc in the updater's settingsRef before the request is built, so the
     * reference holds this location even if the request later fails. Only the consumer passed to h
     * differs between variants.
     */
    @Override
    public final Object b(Object o) {
        int variant = this.variant;
        // Any other variant throws NullPointerException, since throwing null raises it.
        if (variant != 0 && variant != 1) {
            throw null;
        }
        ResultLocation resLoc = (ResultLocation) o;
        h0.i.b.f.e(resLoc, "resLoc");
        PrayerTimesUpdater updater = ((UpdateTimesConsumer) this.owner).owner;
        updater.settingsRef.element = resLoc;
        LocationService service = (LocationService) updater.worker.service.getValue();
        MyLocation location = resLoc.getLocation();
        h0.i.b.f.c(location);
        // The location's remote ID selects whose monthly schedule is requested from
        // "NamazVakti/Aylik". The two trailing arguments are always null here.
        e0.a.i request = service.getPrayerTimes("NamazVakti/Aylik", location.getRemoteLocationID(), null, null)
                .r(e0.a.w.a.b).n(e0.a.r.b.a.a());
        if (variant == 1) {
            LocationLogConsumer logConsumer = new LocationLogConsumer<>(resLoc);
            e0.a.t.c<Object> emptyConsumer = e0.a.u.b.a.c;
            e0.a.t.a emptyAction = e0.a.u.b.a.b;
            return request.h(logConsumer, emptyConsumer, emptyAction, emptyAction);
        }
        LocationLogConsumerAlt logConsumer = new LocationLogConsumerAlt<>(resLoc);
        e0.a.t.c<Object> emptyConsumer = e0.a.u.b.a.c;
        e0.a.t.a emptyAction = e0.a.u.b.a.b;
        return request.h(logConsumer, emptyConsumer, emptyAction, emptyAction);
    }
}
