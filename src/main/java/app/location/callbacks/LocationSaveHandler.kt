/*
 * Processes the server's answer after the user picks a location on the map. Failures show an error
 * and re-enable the OK button. Otherwise the location takes the map camera's coordinates,
 * backgrounds are handled by SettingsBackgroundSaver, and the answer is checked for enough prayer
 * times. A valid answer then goes one of two ways. For an existing location (constructor location
 * not null), its stored prayer times are read for PrayerTimesSaveHandler. For a new one, the
 * highest-ordered stored location is looked up for HmsMapLocationSaveCallback. All database work
 * runs on the io scheduler, and its callbacks run on the main thread.
 */
package app.location.callbacks

import androidx.appcompat.app.AlertDialog
import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.FindLocationCallable
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.PrayerTimesQuery
import app.alarm.settings.dao.SettingsQueryCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.image.request.NoOpClickListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.huawei.hms.maps.HuaweiMap
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

class LocationSaveHandler<T>(val activity: HMSLocationFromMapActivity, val map: HuaweiMap, val location: ResultLocation?) : Consumer<T> {
    override fun accept(value: T) {
        var response = value as ResultLocationResponse?
        if (response == null || !response.isSuccessful || response.resultLocation == null) {
            var message = activity.getString(R.string.please_try_again)
            var dialog = AlertDialog.Builder(activity, R.style.AlertDialogStyle)

            if (message.isNotEmpty()) {
                message = activity.getString(R.string.an_error_occured) + "\n" + message
            } else {
                message = activity.getString(R.string.an_error_occured)
            }
            dialog.setTitle(R.string.app_name)
            dialog.setMessage(message)
            dialog.setPositiveButton(R.string.OK, NoOpClickListener)
            dialog.setCancelable(false)
            dialog.show()

            // The button is re-enabled so the user can press OK again.
            activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).isEnabled = true
            return
        }

        // The coordinates come from the camera target, the point the map is centred on, not from
        // the server.
        response.resultLocation!!.location?.latitude = map.cameraPosition.target.latitude
        response.resultLocation!!.location?.longitude = map.cameraPosition.target.longitude

        val userSettingsDao = NVDatabase.getInstance().userSettingsDao() as UserSettingsDaoImpl
        val settingsQuery = RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
        // This read starts before the prayer-times check below, so it runs even when that check
        // rejects the answer.
        Maybe.fromCallable(SettingsQueryCallable(userSettingsDao, settingsQuery)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnEvent(SettingsBackgroundSaver(this, response)).subscribe()

        val resultLocation = response.resultLocation!!
        // at least 29 days of prayer times are required
        if (resultLocation.location == null || resultLocation.prayerTimes == null || resultLocation.prayerTimes!!.size < 29) {
            var message = activity.getString(R.string.an_error_occured)
            message += ""
            var dialog = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            dialog.setTitle(R.string.app_name)
            dialog.setMessage(message)
            dialog.setPositiveButton(R.string.OK, NoOpClickListener)
            dialog.setCancelable(false)
            dialog.show()
            activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).isEnabled = true

            return
        }
        // A non-null location means an already stored location is being updated; its id must be
        // set, or the !! throws.
        if (location != null) {
            val prayerTimeDao = NVDatabase.getInstance().prayerTimeDao()
            val locationId = location.location?.id!!
            // The single ? is bound to the location id at index 1, since SQLite parameter indices
            // start at 1.
            val prayerTimesQuery = RoomSQLiteQuery.acquire("SELECT * FROM prayer_times WHERE lid = ?", 1)
            prayerTimesQuery.bindLong(1, locationId.toInt().toLong())
            Maybe.fromCallable(PrayerTimesQuery(prayerTimeDao as PrayerTimeDaoImpl, prayerTimesQuery)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnEvent(PrayerTimesSaveHandler(activity, resultLocation, location)).subscribe()
        } else {
            val locationDao = NVDatabase.getInstance().locationDao() as LocationDaoImpl
            // Finds the location with the highest order; the result is passed to
            // HmsMapLocationSaveCallback with the new location.
            val lastLocationQuery = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order` DESC LIMIT 1", 0)
            Maybe.fromCallable(FindLocationCallable(locationDao, lastLocationQuery)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnEvent(HmsMapLocationSaveCallback<Any?, Any?>(activity, resultLocation)).subscribe()
        }
    }
}
