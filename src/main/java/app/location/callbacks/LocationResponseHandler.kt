/*
 * It handles the response to a prayer-times request for a saved location. If the response carries
 * a location, each prayer time is linked to the location id and the prayer times are inserted on
 * the io scheduler. LocationUpdateAction then runs on the main thread. A null response, or one
 * without resultLocation or location, instead shows a non-cancelable error dialog on
 * parent.parent.activity; SaveLocationConsumer reaches this path by calling accept(null).
 */
package app.location.callbacks

import androidx.appcompat.app.AlertDialog
import app.alarm.settings.dao.InsertPrayerTimes
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.image.request.NoOpClickListener
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

class LocationResponseHandler(val parent: SaveLocationConsumer) : Consumer<ResultLocationResponse> {

    override fun accept(response: ResultLocationResponse?) {
        response?.takeIf { it.resultLocation?.location != null }?.also {
            // A response with a location must carry its id and prayerTimes, or
            // the !! calls throw.
            val location = response.resultLocation!!
            // Each prayer time gets the location id narrowed to Int as its lid. For example, with
            // id 42 every row gets lid 42 before insertion.
            val resultLocation = response.resultLocation!!
            // Link every prayer time to the stored location
            resultLocation.prayerTimes?.forEach { prayerTime ->
                prayerTime.lid = resultLocation.location!!.id!!.toInt()
            }
            location.prayerTimes = resultLocation.prayerTimes!!
            val prayerTimeDao = NVDatabase.getInstance().prayerTimeDao()
            // The insert runs off the main thread. LocationUpdateAction receives this handler and
            // the response only after the insert completes.
            Completable.fromCallable(InsertPrayerTimes(prayerTimeDao, response.resultLocation!!.prayerTimes!!))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LocationUpdateAction(this@LocationResponseHandler, response))
        } ?: run {
            val activity = parent.parent.activity
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            // please_try_again is added on a new line when it is non-empty. Otherwise the message
            // is just an_error_occured.
            var optionalErrMsg = activity.getString(R.string.please_try_again)?.takeIf { it.isNotEmpty() }?.let { errmsg ->
                "\n" + errmsg
            } ?: ""
            builder.setTitle(R.string.app_name)
            builder.setMessage(
                "%s%s".format(activity.getString(R.string.an_error_occured), optionalErrMsg)
            )
            // Because the dialog is not cancelable, the OK button with its NoOpClickListener is
            // how the user closes it.
            builder.setPositiveButton(R.string.OK, NoOpClickListener)
            builder.setCancelable(false)
            builder.show()
        }

    }
}
