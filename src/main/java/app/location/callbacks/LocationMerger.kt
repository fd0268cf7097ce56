/*
 * Merges a server location response with a location the user already has. The response's location
 * takes the stored id, place names and order, and a settings read starts in the background.
 * Matching entries in the edit screen's location list then take the response's ids and time zone.
 * As an RxJava Function, it returns the same response object it received, changed in place.
 */
package app.location.callbacks

import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.SettingsQueryCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationsEditActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

class LocationMerger<T : Any, R>(val owner: SaveLocationConsumer, val location: MyLocation) : Function<T, R> {

    override fun apply(t: T): R? {
        // Throws ClassCastException unless the stream emits a ResultLocationResponse.
        val response = t as ResultLocationResponse
        // A response without a location has nothing to merge, so it is passed on unmerged.
        if (response.resultLocation == null || response.resultLocation!!.location == null) {
            return response as R
        }
        // This is set first, so the list loop below reads location.id back: a stored id of 5 gives
        // each matching entry id 5.
        response.resultLocation!!.location!!.id = location.id
        response.resultLocation!!.location!!.district = location.district
        response.resultLocation!!.location!!.city = location.city
        response.resultLocation!!.location!!.country = location.country
        response.resultLocation!!.location!!.order = location.order

        val userSettingsDao = NVDatabase.getInstance().userSettingsDao() as UserSettingsDaoImpl
        val settingsQuery = RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
        // This is not awaited: the read runs on the io scheduler and SaveBackgroundsCallback runs
        // on the main thread, so apply returns before either finishes.
        Maybe.fromCallable(SettingsQueryCallable(userSettingsDao, settingsQuery)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnEvent(SaveBackgroundsCallback(this, response)).subscribe()

        for (myLocation in LocationsEditActivity.getState(owner.parent.activity).myLocations) {
            // Entries are matched on district, city and country, not on id, and every match is
            // updated.
            if (myLocation.district == location.district && myLocation.city == location.city && myLocation.country == location.country) {
                myLocation.id = response.resultLocation!!.location!!.id
                myLocation.remoteLocationID = response.resultLocation!!.location!!.remoteLocationID
                myLocation.timeZone = response.resultLocation!!.location!!.timeZone
            }
        }
        return response as R
    }
}
