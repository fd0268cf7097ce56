/*
 * An RxJava Predicate that keeps a ResultLocationResponse only when it reports success and carries
 * a result location with both a location and prayer times. Both shared instances run the same
 * test.
 */
package unnamed;

import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse;

/**
 * Lets through only a successful response that has a location and a schedule.
 */
public final class LocationResponseFilter<T> implements io.reactivex.functions.Predicate {
    public final int variant;

    public LocationResponseFilter(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean test(Object o) {
        int variant = this.variant;
        if (variant != 0 && variant != 1) {
            throw null;
        }
        ResultLocationResponse resp = (ResultLocationResponse) o;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resp, "resp");
        // The checks run left to right and stop at the first false, so getLocation and
        // getPrayerTimes are called only on a non-null result. For example, a successful response
        // with null prayer times is dropped.
        return resp.isSuccessful() && resp.getResultLocation() != null && resp.getResultLocation().getLocation() != null && resp.getResultLocation().getPrayerTimes() != null;
    }

    public static final LocationResponseFilter VALID_RESPONSE = new LocationResponseFilter<>(0);

    public static final LocationResponseFilter VALID_RESPONSE_SECOND = new LocationResponseFilter<>(1);
}
