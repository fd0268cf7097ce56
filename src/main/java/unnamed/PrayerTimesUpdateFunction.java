/*
 * Maps a fetched ResultLocationResponse to the prayer times of the location held by the owning
 * UpdateTimesConsumer, as an RxJava Function. The saved location's id and the response location go
 * to UpdatePrayerTimesService.assignLocationId, and its result replaces the response's prayer-time
 * list. Each saved entry is then updated from the new entry at the same position, and the saved
 * list is returned. State is shared through the consumer's owner: its service and
 * locationRef.element, which is read again at each step. Both branches chosen by caseIndex run the
 * same steps.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

import app.cache.workers.UpdateTimesConsumer;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import n0.log.Logger;
import tr.gov.elbedor.namazvaktim.models.MyLocation;
import tr.gov.elbedor.namazvaktim.models.PrayerTime;
import tr.gov.elbedor.namazvaktim.models.ResultLocation;
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse;
import tr.gov.elbedor.namazvaktim.services.UpdatePrayerTimesService;

/**
 * Copies the prayer times of a fetched location response onto the saved location
 * and returns the saved location's prayer times.
 */
public final class PrayerTimesUpdateFunction<T, R> implements Function {
    /**
     * Chooses the branch in apply. Values 0 and 1 run the same steps, and any other value makes
     * apply throw a NullPointerException through throw null.
     */
    public final int caseIndex;
    /**
     * Must be an UpdateTimesConsumer, because apply casts it each time it is used. Another type
     * raises ClassCastException at the first cast, which comes after the log line.
     */
    public final Object receiver;

    public PrayerTimesUpdateFunction(int caseIndex, Object receiver) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.caseIndex) {
            case 0: {
                ResultLocationResponse resp = (ResultLocationResponse) obj;
                Intrinsics.checkNotNullParameter(resp, "resp");
                Object[] logArgs = new Object[1];
                ResultLocation resultLocation = resp.getResultLocation();
                Intrinsics.checkNotNull(resultLocation);
                MyLocation myLocation = resultLocation.getLocation();
                Intrinsics.checkNotNull(myLocation);
                logArgs[0] = myLocation.getRemoteLocationID();
                // Verbose trace of which remote location is being mapped. It needs the response to
                // carry both a result location and a location.
                Logger.verbose("map for %d", logArgs);
                ResultLocation responseLocation = resp.getResultLocation();
                Intrinsics.checkNotNull(responseLocation);
                UpdatePrayerTimesService updatePrayerTimesService = ((UpdateTimesConsumer) this.receiver).owner.service;
                ResultLocation resultNewLocation = resp.getResultLocation();
                Intrinsics.checkNotNull(resultNewLocation);
                ResultLocation resultSaved = (ResultLocation) ((UpdateTimesConsumer) this.receiver).owner.locationRef.element;
                Intrinsics.checkNotNull(resultSaved);
                MyLocation locationSaved = resultSaved.getLocation();
                Intrinsics.checkNotNull(locationSaved);
                Long savedId = locationSaved.getId();
                Intrinsics.checkNotNull(savedId);
                // Must run before the loop. The response's list is replaced by what
                // assignLocationId returns for the response location and the saved id, and the
                // loop reads that replacement, not the list the response arrived with.
                responseLocation.setPrayerTimes(updatePrayerTimesService.assignLocationId(resultNewLocation, savedId));
                ResultLocation assignedLocation = resp.getResultLocation();
                Intrinsics.checkNotNull(assignedLocation);
                Collection newTimes = assignedLocation.getPrayerTimes();
                Intrinsics.checkNotNull(newTimes);
                // Entries are matched by position only. The saved list needs at least as many
                // entries as the new one, or get(index) throws IndexOutOfBoundsException. Saved
                // entries past this length keep their old times. An empty new list leaves the
                // saved list unchanged.
                int length = newTimes.size();
                for (int index = 0; index < length; index++) {
                    // Read through locationRef on every pass, so each iteration uses whatever
                    // location the owner holds at that moment.
                    ResultLocation currentSaved = (ResultLocation) ((UpdateTimesConsumer) this.receiver).owner.locationRef.element;
                    Intrinsics.checkNotNull(currentSaved);
                    List<PrayerTime> savedPrayerTimes = currentSaved.getPrayerTimes();
                    Intrinsics.checkNotNull(savedPrayerTimes);
                    PrayerTime prayerSaved = savedPrayerTimes.get(index);

                    ResultLocation currentResponseLocation = resp.getResultLocation();
                    Intrinsics.checkNotNull(currentResponseLocation);
                    List<PrayerTime> newPrayerTimes = currentResponseLocation.getPrayerTimes();
                    Intrinsics.checkNotNull(newPrayerTimes);
                    PrayerTime prayerNew = newPrayerTimes.get(index);
                    // Changes the saved entry in place, and the response entry is only read.
                    // Example: with 5 entries in each list, saved entry 3 takes its times from new
                    // entry 3.
                    prayerSaved.updateTimes(prayerNew);
                }
                ResultLocation updatedSaved = (ResultLocation) ((UpdateTimesConsumer) this.receiver).owner.locationRef.element;
                Intrinsics.checkNotNull(updatedSaved);
                // Returns the saved location's list, which now holds the updated entries, rather
                // than the response's list.
                return updatedSaved.getPrayerTimes();
            }
            case 1: {
                // Same steps as case 0: the response's list is replaced through assignLocationId,
                // saved entries are updated position by position, and the saved list is returned.
                ResultLocationResponse resp = (ResultLocationResponse) obj;
                Intrinsics.checkNotNullParameter(resp, "resp");
                Object[] logArgs = new Object[1];
                ResultLocation resultLocation = resp.getResultLocation();
                Intrinsics.checkNotNull(resultLocation);
                MyLocation myLocation = resultLocation.getLocation();
                Intrinsics.checkNotNull(myLocation);
                logArgs[0] = myLocation.getRemoteLocationID();
                Logger.verbose("map for %d", logArgs);
                ResultLocation responseLocation = resp.getResultLocation();
                Intrinsics.checkNotNull(responseLocation);
                UpdatePrayerTimesService updatePrayerTimesService = ((UpdateTimesConsumer) this.receiver).owner.service;
                ResultLocation resultNewLocation = resp.getResultLocation();
                Intrinsics.checkNotNull(resultNewLocation);
                ResultLocation resultSaved = (ResultLocation) ((UpdateTimesConsumer) this.receiver).owner.locationRef.element;
                Intrinsics.checkNotNull(resultSaved);
                MyLocation locationSaved = resultSaved.getLocation();
                Intrinsics.checkNotNull(locationSaved);
                Long savedId = locationSaved.getId();
                Intrinsics.checkNotNull(savedId);
                responseLocation.setPrayerTimes(updatePrayerTimesService.assignLocationId(resultNewLocation, savedId));
                ResultLocation assignedLocation = resp.getResultLocation();
                Intrinsics.checkNotNull(assignedLocation);
                Collection newTimes = assignedLocation.getPrayerTimes();
                Intrinsics.checkNotNull(newTimes);
                int length = newTimes.size();
                for (int index = 0; index < length; index++) {
                    ResultLocation currentSaved = (ResultLocation) ((UpdateTimesConsumer) this.receiver).owner.locationRef.element;
                    Intrinsics.checkNotNull(currentSaved);
                    List<PrayerTime> savedPrayerTimes = currentSaved.getPrayerTimes();
                    Intrinsics.checkNotNull(savedPrayerTimes);
                    PrayerTime prayerSaved = savedPrayerTimes.get(index);

                    ResultLocation currentResponseLocation = resp.getResultLocation();
                    Intrinsics.checkNotNull(currentResponseLocation);
                    List<PrayerTime> newPrayerTimes = currentResponseLocation.getPrayerTimes();
                    Intrinsics.checkNotNull(newPrayerTimes);
                    PrayerTime prayerNew = newPrayerTimes.get(index);
                    prayerSaved.updateTimes(prayerNew);
                }
                ResultLocation updatedSaved = (ResultLocation) ((UpdateTimesConsumer) this.receiver).owner.locationRef.element;
                Intrinsics.checkNotNull(updatedSaved);
                return updatedSaved.getPrayerTimes();
            }
            default:
                throw null;
        }
    }
}
