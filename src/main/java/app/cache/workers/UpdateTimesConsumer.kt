package app.cache.workers

import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.LocationPrayerTimesCallable
import app.alarm.settings.dao.PrayerDao
import io.reactivex.Maybe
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

/**
 * Handles the stored settings row that VersionResponseConsumer loads, and picks one of two refresh
 * paths by prayer time version.
 */
class UpdateTimesConsumer(
    private val owner: VersionResponseConsumer,
    private val response: PrayerTimeVersionResponse
) : Consumer<Any> {

    override fun accept(userSettingsAny: Any) {
        // A missing settings row ends the work here, and nothing is written to owner.service.
        val userSettings = userSettingsAny as UserSettings? ?: return

        // The version comparison below reads the version back from the service, so this assignment
        // must come first.
        owner.service.userSettings = userSettings

        // The server has a newer prayer time version than the stored settings
        if (response.resultObject!!.version > owner.service.userSettings.prayerTimeVersion) {
            // Both branches read every location ordered by the `order` column, on the io
            // scheduler, and handle the results on the main thread.
            val prayerDao = NVDatabase.getInstance().prayerTimeDao as PrayerDao
            val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0)
            val locations = Maybe.fromCallable(LocationPrayerTimesCallable(prayerDao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .i(ResultLocationsLogger.LOGGER)
            // Unlike the else branch, this path applies no LocationTimeFilter, so every stored
            // location goes on to be fetched.
            val results = e0.a.u.e.d.e(
                e0.a.u.e.d.f(locations, ListPassThrough.PASS_THROUGH)
                    .e(LocationPrayerTimesFunction(0, this)),
                LocationResponseFilter.VALID_RESPONSE
            ).doOnError(PrayerTimesUpdateErrorHandler(1, this))
            e0.a.u.e.d.j(results, PrayerTimesUpdateFunction(0, this))
                .concatMapCompletable(PrayerTimesCompleteMapper(this))
                .e(RxEventPublishAction(this))

        } else {
            // The server version is not newer, so only the locations that pass LocationTimeFilter
            // are refreshed.
            val prayerDao = NVDatabase.getInstance().prayerTimeDao as PrayerDao
            val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0)
            val locations = Maybe.fromCallable(LocationPrayerTimesCallable(prayerDao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .i(ResultLocationsLogger.LOGGER_SECOND)
            val results = e0.a.u.e.d.e(
                e0.a.u.e.d.e(e0.a.u.e.d.f(locations, ListPassThrough.PASS_THROUGH_SECOND), LocationTimeFilter)
                    .e(LocationPrayerTimesFunction(1, this)),
                LocationResponseFilter.VALID_RESPONSE_SECOND
            ).doOnError(PrayerTimesUpdateErrorHandler(2, this))
            // Completion goes to PrayerTimesUpdateCompleteAction and errors go to
            // PrayerTimesUpdateErrorHandler(0).
            e0.a.u.e.d.j(results, PrayerTimesUpdateFunction(1, this))
                .concatMapCompletable(PrayerTimesUpdateMapper(this))
                .subscribe(PrayerTimesUpdateCompleteAction(this), PrayerTimesUpdateErrorHandler(0, this))
        }

    }

}
