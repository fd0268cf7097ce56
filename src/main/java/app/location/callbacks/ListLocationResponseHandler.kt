package app.location.callbacks

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import app.database.dao.GetLastLocationCallable
import app.database.dao.GetPrayerTimesByLidCallable
import app.database.dao.GetUserSettingsCallable
import app.database.dao.LocationDaoImpl
import app.database.dao.PrayerTimesDaoImpl
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.image.request.NoOpClickListener
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.SearchLocation
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

class ListLocationResponseHandler<T>(
        val activity: LocationFromListActivity,
        val searchLocation: SearchLocation,
        val resultLocation: ResultLocation?
) : e0.a.t.c<ResultLocationResponse?> {

    /**
     * Only a successful response that carries a resultLocation continues. A null or unsuccessful
     * response hides the loading view and shows an error with a retry hint.
     */
    override fun e(response: ResultLocationResponse?) {
        if (response != null && response.isSuccessful && response.resultLocation != null) {
            // The server coordinates are replaced with the searched ones. This throws if the
            // response has no location, because both lines force-unwrap it.
            response.resultLocation!!.location!!.latitude = searchLocation.latitude
            response.resultLocation!!.location!!.longitude = searchLocation.longitude
            val settingsDao = NVDatabase.getInstance().getSettingsDao() as UserSettingsDaoImpl
            val settingsQuery = d0.t.h.d("SELECT * FROM user_settings WHERE id = 0", 0)
            val ioScheduler = e0.a.w.a.b
            // The user-settings read and its handler are started here, whatever the branches below
            // decide.
            e0.a.u.e.c.c(GetUserSettingsCallable(settingsDao, settingsQuery)).i(ioScheduler)
                    .d(e0.a.r.b.a.a())
                    .b(UserSettingsResultHandler(this, response))
                    .e()
            val savedLocation = resultLocation
            val newResultLocation = response.resultLocation!!
            if (newResultLocation.location != null && newResultLocation.prayerTimes != null) {
                // A missing location, a missing prayer-times list or fewer than 29 entries all
                // fall through to the generic error dialog.
                if (newResultLocation.prayerTimes!!.size >= 29) {
                    // With an existing saved location, its stored prayer times are loaded by lid
                    // and passed to ListPrayerTimesSaveHandler together with the new result.
                    if (savedLocation != null) {
                        val prayerTimesDao = NVDatabase.getInstance().getPrayerTimesDao() as PrayerTimesDaoImpl
                        // This throws if the saved location has no id. The id is narrowed to Int
                        // and widened back to Long for the bind, so a value outside Int range
                        // changes.
                        val lid = savedLocation.location?.id!!.toInt()
                        val prayerTimesQuery = d0.t.h.d("SELECT * FROM prayer_times WHERE lid = ?", 1)
                        // Argument index 1 binds the query's only '?'.
                        prayerTimesQuery.f(1, lid.toLong())
                        e0.a.u.e.c.c(GetPrayerTimesByLidCallable(prayerTimesDao, prayerTimesQuery)).i(ioScheduler)
                                .d(e0.a.r.b.a.a())
                                .b(ListPrayerTimesSaveHandler(activity, newResultLocation, savedLocation))
                                .e()
                        // Each save path returns, so the error dialog below is reached only when
                        // neither path starts.
                        return
                    }
                    val locationDao = NVDatabase.getInstance().getLocationDao() as LocationDaoImpl
                    val lastLocationQuery = d0.t.h.d("SELECT * FROM locations ORDER BY `order` DESC LIMIT 1", 0)
                    // With no saved location, the row with the highest `order` is handed to
                    // LastLocationResultHandler with the new result.
                    e0.a.u.e.c.c(GetLastLocationCallable(locationDao, lastLocationQuery)).i(ioScheduler)
                            .d(e0.a.r.b.a.a())
                            .b(LastLocationResultHandler(activity, newResultLocation))
                            .e()
                    return
                }
            }
            val builder = d0.b.c.h.a(activity, R.style.AlertDialogStyle)
            builder.a(com.huawei.hms.stats.R.string.app_name)
            builder.a.f = String.format("%s%s", activity.getString(R.string.an_error_occured), "")
            builder.setPositiveButton(R.string.OK, NoOpClickListener.INSTANCE)
            builder.a.k = false
            builder.b()
        } else {
            // The non-null cast throws if the loading view is not found.
            val loading: ViewGroup = activity.findCachedViewById(R.id.locationFromListLlytLoading) as LinearLayoutCompat
            loading.visibility = View.GONE
            val errorMessage: String? = activity.getString(R.string.please_try_again)
            val builder = d0.b.c.h.a(activity, R.style.AlertDialogStyle)
            // The retry hint goes on its own line, giving "<error text>\n<retry text>". A null or
            // empty hint adds nothing.
            val detail = if (!errorMessage.isNullOrEmpty()) "\n" + errorMessage else ""
            builder.a(com.huawei.hms.stats.R.string.app_name)
            builder.a.f = String.format("%s%s", activity.getString(R.string.an_error_occured), detail)
            builder.setPositiveButton(R.string.OK, NoOpClickListener.INSTANCE)
            builder.a.k = false
            builder.b()
        }
    }
}
