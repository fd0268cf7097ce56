/*
 * Merges freshly fetched prayer times into the rows already stored for a chosen location, then
 * finishes the map activity once they are written. The stored list arrives as the BiConsumer
 * result. On success, the new times are first tagged with the selected location's id. Each stored
 * row then receives updateTimes with the new entry at the same index. The rows are written through
 * a completable on the IO scheduler, and ActivityFinishAction closes the activity on the main
 * thread.
 */
package app.location.callbacks

import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.UpdatePrayerTimes
import app.image.request.NoOpClickListener
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class PrayerTimesSaveHandler(
    val activity: HMSLocationFromMapActivity,
    val resultLocation: ResultLocation,
    val selectedResultLocation: ResultLocation
) : io.reactivex.functions.BiConsumer<List<PrayerTime>?, Throwable?> {
    override fun accept(result: List<PrayerTime>?, throwable: Throwable?) {
        if (throwable == null) {
            // A null stored list, or one with fewer than 29 entries, ends the call silently:
            // nothing is written, no dialog appears and the activity stays open.
            if (result != null && result.size >= 29) {
                // Throws if the selected location or its id is null.
                val locationId: Long = selectedResultLocation.location?.id!!
                resultLocation.prayerTimes =
                    HMSLocationFromMapActivity.attachLidToPrayerTimes(activity, resultLocation, locationId)
                // Copying stops at the shorter list; for example, 30 new and 31 stored times
                // update the first 30 rows and leave the last stored row unchanged.
                val size: Int = minOf(resultLocation.prayerTimes!!.size, result.size)
                for (i in 0 until size) {
                    result[i].updateTimes(resultLocation.prayerTimes!![i])
                }
                val prayerTimesDao = NVDatabase.getInstance().prayerTimeDao()
                val updatePrayerTimesCallable = UpdatePrayerTimes(prayerTimesDao, result)
                io.reactivex.internal.operators.completable.CompletableFromCallable(updatePrayerTimesCallable)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(ActivityFinishAction(this))
            }
        } else {
            n0.log.Logger.logThrowable(throwable)
            val builder = androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            builder.setTitle(R.string.app_name)
            builder.setMessage(String.format("%s%s", activity.getString(R.string.an_error_occured), ""))
            builder.setPositiveButton(R.string.OK, NoOpClickListener)
            builder.setCancelable(false)
            builder.show()
        }
    }
}
