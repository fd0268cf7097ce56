package unnamed;

import app.network.api.LocationService;
import app.cache.workers.LocationLogConsumer;
import app.cache.workers.LocationLogConsumerAlt;
import app.cache.workers.VersionResponseConsumer;
import app.cache.workers.UpdateTimesConsumer;

import tr.gov.elbedor.namazvaktim.models.MyLocation;
import tr.gov.elbedor.namazvaktim.models.ResultLocation;

/**
 * Remembers the location and loads its monthly schedule (NamazVakti/Aylik).
 * variant 1 and variant 0 differ only in the consumer of the result.
 */
public final class LocationPrayerTimesFunction<T, R> implements io.reactivex.functions.Function {
    public final int variant;
    public final Object owner;

    public LocationPrayerTimesFunction(int variant, Object owner) {
        this.variant = variant;
        this.owner = owner;
    }

    /**
     * Both variants store resLoc in the updater's locationRef before the request is built, so the
     * reference holds this location even if the request later fails. Only the consumer passed to doOnNext
     * differs between variants.
     */
    @Override
    public final Object apply(Object o) {
        int variant = this.variant;
        // Any other variant throws NullPointerException, since throwing null raises it.
        if (variant != 0 && variant != 1) {
            throw null;
        }
        ResultLocation resLoc = (ResultLocation) o;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resLoc, "resLoc");
        VersionResponseConsumer updater = ((UpdateTimesConsumer) this.owner).owner;
        updater.locationRef.element = resLoc;
        LocationService service = updater.service.getLocationApiService();
        MyLocation location = resLoc.getLocation();
        kotlin.jvm.internal.Intrinsics.checkNotNull(location);
        // The location's remote ID selects whose monthly schedule is requested from
        // "NamazVakti/Aylik". The two trailing arguments are always null here.
        io.reactivex.Observable<tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse> request = service.getPrayerTimes("NamazVakti/Aylik", location.getRemoteLocationID(), null, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        if (variant == 1) {
            LocationLogConsumer logConsumer = new LocationLogConsumer(resLoc);
            return request.doOnNext(logConsumer);
        }
        LocationLogConsumerAlt logConsumer = new LocationLogConsumerAlt(resLoc);
        return request.doOnNext(logConsumer);
    }
}
