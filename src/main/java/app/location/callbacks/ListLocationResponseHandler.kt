/*
 * Handles the server's answer for a location picked from the list. A successful answer that
 * carries a location gets the searched coordinates written onto it and starts a background read of
 * the settings row. It then either updates the prayer times of an already saved location or looks
 * up the last-ordered saved location; each runs a Room query on the IO scheduler and delivers the
 * result on the main thread to another callback. Every other outcome ends in a non-cancelable
 * error dialog, and only the unsuccessful-response path also hides the loading panel.
 */
package app.location.callbacks

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import app.alarm.settings.dao.FindLocationCallable
import app.alarm.settings.dao.PrayerTimesQuery
import app.alarm.settings.dao.SettingsQueryCallable
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.image.request.NoOpClickListener
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.SearchLocation
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse
import androidx.appcompat.app.AlertDialog
import androidx.room.RoomSQLiteQuery
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import io.reactivex.schedulers.Schedulers

class ListLocationResponseHandler(
        val activity: LocationFromListActivity,
        val searchLocation: SearchLocation,
        val resultLocation: ResultLocation?
) : Consumer<ResultLocationResponse?> {

    override fun accept(response: ResultLocationResponse?) {
        if (response != null && response.isSuccessful && response.resultLocation != null) {
            // The server coordinates are replaced with the searched ones. This throws if the
            // response has no resultLocation; a missing location skips it for the error below.
            response.resultLocation!!.location?.latitude = searchLocation.latitude
            response.resultLocation!!.location?.longitude = searchLocation.longitude
            val settingsDao = NVDatabase.getInstance().userSettingsDao() as UserSettingsDaoImpl
            // Reads the settings row with id 0; the query has no bound arguments, hence the
            // argument count of 0.
            val settingsQuery = RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
            val ioScheduler = Schedulers.io()
            // This read is started but not awaited. BackgroundSettingsCallback gets this handler
            // and the response whenever the read completes, independently of the prayer-time work
            // below, and the subscription is not kept.
            MaybeFromCallable(SettingsQueryCallable(settingsDao, settingsQuery)).subscribeOn(ioScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent(BackgroundSettingsCallback(this, response))
                    .subscribe()
            val savedLocation = resultLocation
            val newResultLocation = response.resultLocation!!
            if (newResultLocation.location != null && newResultLocation.prayerTimes != null) {
                // A list with fewer than 29 prayer-time entries, like a null location or a null
                // list, falls through to the generic error dialog below.
                if (newResultLocation.prayerTimes!!.size >= 29) {
                    if (savedLocation != null) {
                        val prayerTimesDao = NVDatabase.getInstance().prayerTimeDao() as PrayerTimeDaoImpl
                        // Throws if the saved location has no location or no id; the id is
                        // narrowed to Int here and widened back to Long for binding.
                        val lid = savedLocation.location?.id!!.toInt()
                        val prayerTimesQuery = RoomSQLiteQuery.acquire("SELECT * FROM prayer_times WHERE lid = ?", 1)
                        prayerTimesQuery.bindLong(1, lid.toLong())
                        // PrayerTimesSaveConsumer receives the stored rows for that lid together
                        // with the new and saved locations; the return keeps the new-location path
                        // below from also running.
                        MaybeFromCallable(PrayerTimesQuery(prayerTimesDao, prayerTimesQuery)).subscribeOn(ioScheduler)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnEvent(PrayerTimesSaveConsumer(activity, newResultLocation, savedLocation))
                                .subscribe()
                        return
                    }
                    // With no saved location, the row with the highest order value is fetched and
                    // handed, together with the new location, to LocationResultCallback.
                    val locationDao = NVDatabase.getInstance().locationDao() as LocationDaoImpl
                    val lastLocationQuery = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order` DESC LIMIT 1", 0)
                    MaybeFromCallable(FindLocationCallable(locationDao, lastLocationQuery)).subscribeOn(ioScheduler)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnEvent(LocationResultCallback(activity, newResultLocation))
                            .subscribe()
                    return
                }
            }
            // The message is the generic error text with nothing appended, unlike the else branch,
            // which adds a retry hint.
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            builder.setTitle(R.string.app_name)
            builder.setMessage(String.format("%s%s", activity.getString(R.string.an_error_occured), ""))
            builder.setPositiveButton(R.string.OK, NoOpClickListener)
            builder.setCancelable(false)
            builder.show()
        } else {
            // Only this path hides the loading panel before the dialog is shown.
            val loading: ViewGroup = activity.findCachedViewById(R.id.locationFromListLlytLoading) as LinearLayoutCompat
            loading.visibility = View.GONE
            val errorMessage: String? = activity.getString(R.string.please_try_again)
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            // The hint goes on its own line and is left out entirely when the string is empty.
            val detail = if (!errorMessage.isNullOrEmpty()) "\n" + errorMessage else ""
            builder.setTitle(R.string.app_name)
            builder.setMessage(String.format("%s%s", activity.getString(R.string.an_error_occured), detail))
            builder.setPositiveButton(R.string.OK, NoOpClickListener)
            builder.setCancelable(false)
            builder.show()
        }
    }
}
