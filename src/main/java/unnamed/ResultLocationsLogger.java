/*
 * An RxJava Consumer that writes one verbose log line each time it is called and ignores its
 * argument. The two shared instances behave the same.
 */
package unnamed;

/**
 * Logs the getAllResultLocationsByOrder query.
 */
public final class ResultLocationsLogger<T> implements io.reactivex.functions.Consumer {
    public final int variant;

    public ResultLocationsLogger(int variant) {
        this.variant = variant;
    }

    @Override
    public final void accept(Object disposable) {
        int variant = this.variant;
        // Only 0 and 1 are accepted; other values throw before anything is logged.
        if (variant != 0 && variant != 1) {
            throw null;
        }
        n0.log.Logger.verbose("getAllResultLocationsByOrder");
    }

    public static final ResultLocationsLogger LOGGER = new ResultLocationsLogger<>(0);

    public static final ResultLocationsLogger SECOND = new ResultLocationsLogger<>(1);
}
