/*
 * Receives the row id of the newly inserted location and attaches prayer times built for that id
 * to the same ResultLocation. It inserts them on the io scheduler. When the insert completes,
 * FirstLocationAction gets this consumer, exposed as source, and the row id to finish the save.
 */
package app.location.callbacks

import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity

internal class PrayerTimesConsumer<T : Any?>(val source: LocationResultCallback<*, *>) : Consumer<T> {
    override fun accept(t: T) {
        val rowId = t as Long
        val resultLocation = source.location
        val activity = source.activity
        resultLocation.prayerTimes = LocationFromListActivity.withLocationId(activity, resultLocation, rowId)
        val prayerTimeDao = NVDatabase.getInstance().prayerTimeDao()
        io.reactivex.internal.operators.completable.CompletableFromCallable(
                app.alarm.settings.dao.InsertPrayerTimes(prayerTimeDao as app.alarm.settings.dao.PrayerTimeDaoImpl, source.location.prayerTimes!!)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(FirstLocationAction(this, rowId))
    }
}
