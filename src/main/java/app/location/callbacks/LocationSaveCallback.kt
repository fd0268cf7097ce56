/*
 * Receives the last saved location, or nothing, from a Maybe and saves the looked-up location as a
 * new row. It orders the new row after the last one, copies country, city and district from the
 * map activity, and inserts it on an IO thread, passing the insert result to LocationIdHandler. An
 * error from the lookup is logged and shown in a dialog instead.
 */
package app.location.callbacks

import androidx.appcompat.app.AlertDialog
import app.alarm.settings.dao.InsertLocationCallable
import app.alarm.settings.dao.LocationDaoImpl
import app.image.request.NoOpClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.schedulers.Schedulers
import io.reactivex.internal.functions.Functions
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class LocationSaveCallback<T1, T2>(
    val activity: GMSLocationFromMapActivity,
    val location: ResultLocation
) : BiConsumer<T1, T2> {
    override fun accept(result: T1, throwable: T2) {
        // Both arguments may be null: an empty table completes the Maybe with no value and no
        // error.
        val lastLocation = result as MyLocation?
        val error = throwable as Throwable?

        if (error == null) {
            if (lastLocation != null) {
                // For example a last order of 3 gives the new location order 4; with no previous
                // location the order from the response is kept.
                location.location!!.order = lastLocation.order + 1
            }

            location.location!!.country = activity.country
            location.location!!.city = activity.city
            location.location!!.district = activity.district

            val locationDao = NVDatabase.getInstance().locationDao()
            val myLocation = location.location!!
            // The DAO must be a LocationDaoImpl, or this cast throws ClassCastException.
            val daoImpl = locationDao as LocationDaoImpl
            SingleFromCallable(InsertLocationCallable(daoImpl, myLocation))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LocationIdHandler(this), Functions.ON_ERROR_MISSING)
        } else {
            n0.log.Logger.logThrowable(error)

            val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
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
        }
    }
}
