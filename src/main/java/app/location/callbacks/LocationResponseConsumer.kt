/*
 * Handles a location lookup response for the Google map activity. On success it replaces the
 * response coordinates with the map camera target, starts the background settings check, and then
 * either refreshes the prayer times of the existing location passed in or saves the result as a
 * new location, each through a database query on an IO thread whose result goes to another
 * callback on the main thread. Otherwise it shows an error dialog and enables the OK button again.
 */
package app.location.callbacks

import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import app.alarm.settings.dao.FindLocationCallable
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.PrayerTimesQuery
import app.alarm.settings.dao.SettingsQueryCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.image.request.NoOpClickListener
import androidx.room.RoomSQLiteQuery
import com.google.android.gms.maps.GoogleMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

class LocationResponseConsumer<T>(
    activity: GMSLocationFromMapActivity,
    map: GoogleMap,
    location: ResultLocation?
) : Consumer<T> {
    /**
     * Public so SettingsBackgroundConsumer can use the activity's context.
     */
    val activity: GMSLocationFromMapActivity
    private val map: GoogleMap
    /**
     * When non-null, its id picks the prayer times to update; when null, the result becomes a new
     * location.
     */
    private val location: ResultLocation?

    init {
        this.activity = activity
        this.map = map
        this.location = location
    }

    override fun accept(value: T) {
        // A null response goes to the else branch with the retry hint; a value of another type
        // throws on this cast.
        val response = value as ResultLocationResponse?

        if (response != null && response.isSuccessful && response.resultLocation != null) {
            // The camera centre replaces the returned coordinates; the safe call skips this if the
            // nested location is null.
            response.resultLocation!!.location?.latitude =
                map.cameraPosition.target.latitude
            response.resultLocation!!.location?.longitude =
                map.cameraPosition.target.longitude

            val settingsDao = NVDatabase.getInstance().userSettingsDao()
            val settingsQuery =
                RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
            // Runs alongside the branch below, not before it; the subscription is not stored
            // anywhere.
            MaybeFromCallable(SettingsQueryCallable(settingsDao, settingsQuery))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent(SettingsBackgroundConsumer(this, response))
                .subscribe()

            val resultSavedLocation = response.resultLocation!!

            if (resultSavedLocation.location != null && resultSavedLocation.prayerTimes != null) {
                val prayerTimes = resultSavedLocation.prayerTimes!!

                // For example 28 entries skip both database paths and fall through to the error
                // dialog without a retry hint.
                if (prayerTimes.size >= 29) {
                    if (location != null) {
                        val prayerTimeDao =
                            NVDatabase.getInstance().prayerTimeDao()
                        // Throws if the existing location or its id is null.
                        val lid = location.location?.id!!.toInt()
                        val prayerTimesQuery = RoomSQLiteQuery.acquire(
                            "SELECT * FROM prayer_times WHERE lid = ?",
                            1
                        )
                        prayerTimesQuery.bindLong(1, lid.toLong())
                        MaybeFromCallable(PrayerTimesQuery(prayerTimeDao, prayerTimesQuery))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnEvent(
                                PrayerTimesUpdateConsumer(
                                    activity,
                                    resultSavedLocation,
                                    location
                                )
                            )
                            .subscribe()
                        // Returning keeps the error dialog below from showing.
                        return
                    }
                    val locationDao = NVDatabase.getInstance().locationDao()
                    // The row with the highest order lets LocationSaveCallback place the new
                    // location last; an empty table gives it a null result.
                    val lastLocationQuery = RoomSQLiteQuery.acquire(
                        "SELECT * FROM locations ORDER BY `order` DESC LIMIT 1",
                        0
                    )
                    MaybeFromCallable(FindLocationCallable(locationDao, lastLocationQuery))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent(LocationSaveCallback(activity, resultSavedLocation))
                        .subscribe()
                    return
                }
            }

            val builder =
                AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            builder.setTitle(R.string.app_name)
            builder.setMessage(
                String.format(
                    "%s%s",
                    activity.getString(R.string.an_error_occured),
                    ""
                )
            )
            builder.setPositiveButton(R.string.OK, NoOpClickListener)
            builder.setCancelable(false)
            builder.show()
            // The OK button, disabled during loading, is enabled again here.
            activity.findViewById<ImageButton>(R.id.currentLocationBtnOk).isEnabled = true
        } else {
            val retryMessage = activity.getString(R.string.please_try_again)
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            // The retry text goes on its own line and is left out when empty.
            val suffix =
                if (retryMessage == null || retryMessage.length == 0) "" else "\n" + retryMessage
            builder.setTitle(R.string.app_name)
            builder.setMessage(
                String.format(
                    "%s%s",
                    activity.getString(R.string.an_error_occured),
                    suffix
                )
            )
            builder.setPositiveButton(R.string.OK, NoOpClickListener)
            builder.setCancelable(false)
            builder.show()

            activity.findViewById<ImageButton>(R.id.currentLocationBtnOk).isEnabled = true
        }
    }
}
