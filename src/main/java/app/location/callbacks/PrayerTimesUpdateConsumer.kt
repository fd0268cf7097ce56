/*
 * It receives the outcome of a prayer-times fetch as a result/error pair. On success, it refreshes
 * a location's stored rows and then closes the screen. targetLocation's prayer times are first
 * stamped with sourceLocation's id and paired by index with the fetched list. The fetched list is
 * then written with UpdatePrayerTimes on the io scheduler. FinishActivityAction finishes the
 * activity on the main thread once that write completes.
 */
package app.location.callbacks

import androidx.appcompat.app.AlertDialog
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.UpdatePrayerTimes
import app.image.request.NoOpClickListener
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation

internal class PrayerTimesUpdateConsumer(
        val activity: GMSLocationFromMapActivity,
        val targetLocation: ResultLocation,
        val sourceLocation: ResultLocation) : BiConsumer<List<PrayerTime>?, Throwable?> {

    override fun accept(prayerTimes: List<PrayerTime>?, throwable: Throwable?) {
       // An error takes priority over any result. It is logged and a non-cancelable dialog
       // is shown; nothing is written.
       throwable?.also {
           n0.log.Logger.logThrowable(it)
           val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
           builder.setTitle(R.string.app_name)
           builder.setMessage(
                   "%s%s".format(activity.getString(R.string.an_error_occured), "")
           )
           builder.setPositiveButton(R.string.OK, NoOpClickListener)
           builder.setCancelable(false)
           builder.show()
       } ?: run {
            prayerTimes?.also { monthlyResult ->
                if (monthlyResult.size >= 29) {
                    // sourceLocation must carry a location with an id, or the !! throws before
                    // anything is written.
                    targetLocation.prayerTimes = GMSLocationFromMapActivity.setLocationIdToPrayerTimes(activity, targetLocation,
                            sourceLocation.location?.id!!)

                    // Copy the new times into the stored rows
                    targetLocation.prayerTimes!!.take(monthlyResult.size).forEachIndexed { index, prayerTime ->
                        monthlyResult[index].updateTimes(prayerTime)
                    }

                    // The activity finishes only after the update completes, because
                    // FinishActivityAction is the completion callback.
                    val prayerTimeDao = NVDatabase.getInstance().prayerTimeDao()
                    Completable.fromCallable(UpdatePrayerTimes(prayerTimeDao, monthlyResult))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(FinishActivityAction(this))
                }
            }
        }
    }

}
