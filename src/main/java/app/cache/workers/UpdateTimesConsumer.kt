/*
 * Runs the prayer-time refresh once the stored user settings arrive. It compares the server's
 * version with the stored one and picks one of two pipelines. Both read all saved locations in
 * `order`, fetch a response per location, keep the valid ones, turn each into a list of prayer
 * times and save them one location after another. A newer server version refreshes every location
 * and finishes with PrayerTimeVersionAction. Otherwise only locations passing LocationTimeFilter
 * are refreshed, finishing with RxEventPublishAction.
 */
package app.cache.workers

import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.LocationPrayerTimesCallable
import app.alarm.settings.dao.LocationDaoImpl
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.functions.Function
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.models.responses.PrayerTimeVersionResponse
import unnamed.ListPassThrough
import unnamed.LocationPrayerTimesFunction
import unnamed.LocationResponseFilter
import unnamed.PrayerTimesUpdateErrorHandler
import unnamed.PrayerTimesUpdateFunction
import unnamed.ResultLocationsLogger

class UpdateTimesConsumer(
    @JvmField val owner: VersionResponseConsumer,
    val response: PrayerTimeVersionResponse
) : Consumer<Any> {

    override fun accept(userSettingsAny: Any) {
        // A null or missing settings row ends the method here, and no pipeline is subscribed.
        val userSettings = userSettingsAny as UserSettings? ?: return

        // Stored on the service before the comparison below, which reads it back from there; the
        // stages built later receive this consumer and reach the same service through owner.
        owner.service.userSettings = userSettings

        // The server has a newer prayer time version than the stored settings
        if (response.resultObject!!.version > owner.service.userSettings!!.prayerTimeVersion) {
            val locationDao = NVDatabase.getInstance().locationDao()
            // The second argument is the bind-argument count, zero because the query has no
            // placeholders.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0)
            // The database read runs on the io scheduler and its list is delivered on the main
            // thread.
            val locations = Maybe.fromCallable(LocationPrayerTimesCallable(locationDao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .doOnSubscribe(ResultLocationsLogger.LOGGER)
            // concatMap subscribes to one location's request at a time, keeping responses in
            // `order`. doOnError only observes; the error still reaches the subscribe error
            // handler.
            val results = locations.flatMapIterable(ListPassThrough.PASS_THROUGH as Function<List<ResultLocation>, List<ResultLocation>>)
                    .concatMap(LocationPrayerTimesFunction<Any, Any>(0, this) as Function<ResultLocation, Observable<ResultLocationResponse>>)
                .filter(
                LocationResponseFilter.VALID_RESPONSE
            ).doOnError(PrayerTimesUpdateErrorHandler(1, this))
            // Each response's prayer times are saved as one Completable, run in sequence;
            // PrayerTimeVersionAction runs only after every location completes.
            results.map(PrayerTimesUpdateFunction<Any, Any>(0, this) as Function<ResultLocationResponse, List<PrayerTime>>)
                .concatMapCompletable(PrayerTimesCompleteMapper(this))
                .subscribe(PrayerTimeVersionAction(this), PrayerTimesUpdateErrorHandler(0, this))

        } else {
            val locationDao = NVDatabase.getInstance().locationDao()
            val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0)
            val locations = Maybe.fromCallable(LocationPrayerTimesCallable(locationDao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .doOnSubscribe(ResultLocationsLogger.SECOND)
            // Unlike the first branch, locations are filtered by LocationTimeFilter before any
            // request, and the second variants of the shared helpers are used.
            val results = locations.flatMapIterable(ListPassThrough.PASS_THROUGH_SECOND as Function<List<ResultLocation>, List<ResultLocation>>).filter(LocationTimeFilter)
                    .concatMap(LocationPrayerTimesFunction<Any, Any>(1, this) as Function<ResultLocation, Observable<ResultLocationResponse>>)
                .filter(
                LocationResponseFilter.VALID_RESPONSE_SECOND
            ).doOnError(PrayerTimesUpdateErrorHandler(2, this))
            // Completion goes to RxEventPublishAction and errors go to
            // PrayerTimesUpdateErrorHandler(0).
            results.map(PrayerTimesUpdateFunction<Any, Any>(1, this) as Function<ResultLocationResponse, List<PrayerTime>>)
                .concatMapCompletable(PrayerTimesUpdateMapper(this))
                .subscribe(RxEventPublishAction(this), PrayerTimesUpdateErrorHandler(0, this))
        }

    }

}
