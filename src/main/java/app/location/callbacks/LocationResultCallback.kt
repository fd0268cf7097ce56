/*
 * Receives the most recent saved location, or an error. On success it inserts the location chosen
 * from the list as the next one in order, with country, city and district taken from the activity.
 * The insert runs on the io scheduler, and the new row id goes to PrayerTimesConsumer, which
 * continues the save chain.
 */
package app.location.callbacks

import androidx.appcompat.app.AlertDialog
import app.alarm.settings.dao.InsertLocationCallable
import app.alarm.settings.dao.LocationDaoImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.ResultLocation

internal class LocationResultCallback<T : Any?, U : Any?>(val activity: LocationFromListActivity, val location: ResultLocation) : BiConsumer<T, U> {
    override fun accept(latestLocation: T, throwable: U) {
        val latestLoc = latestLocation as MyLocation?
        val throwable = throwable as Throwable?
        if (throwable == null) {
            // With no latest location the order is left as it came in; otherwise it follows the
            // latest one, so a latest order of 3 gives 4.
            if (latestLoc != null) {
                val order = latestLoc.order + 1
                location.location!!.order = order
            }

            location.location!!.country = activity.country
            location.location!!.city = activity.city
            location.location!!.district = activity.district

            val locationDao = NVDatabase.getInstance().locationDao()
            SingleFromCallable(InsertLocationCallable(locationDao as LocationDaoImpl, location.location!!)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(PrayerTimesConsumer(this))
        } else {
            // On error the throwable is logged and a non-cancelable alert with the generic error
            // text is shown; nothing is inserted.
            n0.log.Logger.logThrowable(throwable)
            val alertDialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            alertDialogBuilder.setTitle(R.string.app_name)
            alertDialogBuilder.setMessage(String.format("%s%s", *arrayOf<Any?>(activity.getString(R.string.an_error_occured), "")))
            alertDialogBuilder.setPositiveButton(R.string.OK, app.image.request.NoOpClickListener)
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.show()
        }
    }
}
