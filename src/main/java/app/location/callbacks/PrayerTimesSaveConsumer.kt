/*
 * Receives the stored prayer time rows of an existing location and refreshes them in place from a
 * newly fetched location, then finishes the list activity once the update completes. Fetched times
 * are first tagged with the listed location's id through LocationFromListActivity.withLocationId,
 * copied row by row by index, and written back on an IO thread; errors are logged and shown in a
 * dialog.
 */
package app.location.callbacks

import androidx.appcompat.app.AlertDialog
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.UpdatePrayerTimes
import app.image.request.NoOpClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.internal.operators.completable.CompletableFromCallable
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class PrayerTimesSaveConsumer<T1, T2>(
    activity: LocationFromListActivity,
    savedLocation: ResultLocation,
    listLocation: ResultLocation
) : BiConsumer<T1, T2> {
    val activity: LocationFromListActivity
    private val listLocation: ResultLocation
    private val savedLocation: ResultLocation

    init {
        this.activity = activity
        this.savedLocation = savedLocation
        this.listLocation = listLocation
    }

    override fun accept(result: T1, error: T2) {
        val prayerTimes = result as List<PrayerTime>?
        val e = error as Throwable?

        if (e == null) {
            // Fewer than 29 stored rows, or none at all, do nothing: no update, no dialog, and the
            // activity stays open.
            if (prayerTimes != null && prayerTimes.size >= 29) {
                savedLocation.prayerTimes = LocationFromListActivity.withLocationId(
                    activity,
                    savedLocation,
                    listLocation.location?.id!!
                )
                val savedPrayerTimes = savedLocation.prayerTimes!!
                var i = 0
                // Pairs rows by index up to the shorter list; for example 30 stored and 31 fetched
                // update 30 rows and ignore the last fetched one.
                val count = minOf(savedPrayerTimes.size, prayerTimes.size)
                while (i < count) {
                    prayerTimes[i].updateTimes(savedPrayerTimes[i])
                    i = i + 1
                }
                val prayerTimeDao = NVDatabase.getInstance().prayerTimeDao()
                // Only completion is handled, by finishing the activity; this subscription has no
                // error callback for a failed update.
                CompletableFromCallable(UpdatePrayerTimes(prayerTimeDao, prayerTimes))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(FinishActivityRunnable(this))
            }
        } else {
            n0.log.Logger.logThrowable(e)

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
