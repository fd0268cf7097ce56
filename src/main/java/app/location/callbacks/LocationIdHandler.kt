/*
 * It receives the id under which a new location was stored and stamps that id onto the location's
 * prayer times through GMSLocationFromMapActivity.setLocationIdToPrayerTimes. It then inserts
 * those prayer times off the main thread. After the insert completes, FirstLocationDialogAction
 * continues on the main thread with the same id.
 */
package app.location.callbacks

import app.alarm.settings.dao.InsertPrayerTimes
import app.alarm.settings.dao.PrayerTimeDaoImpl
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity

internal class LocationIdHandler(val holder: LocationSaveCallback<*, *>) : Consumer<Long> {

    override fun accept(locationId: Long) {
        // holder.location and the returned prayerTimes must both be non-null here, or the !! calls
        // throw.
        holder.location!!.prayerTimes = GMSLocationFromMapActivity.setLocationIdToPrayerTimes(holder.activity, holder.location!!, locationId)
        val prayerTimeDao = NVDatabase.getInstance().prayerTimeDao() as PrayerTimeDaoImpl
        Completable.fromCallable(InsertPrayerTimes(prayerTimeDao, holder.location!!.prayerTimes!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FirstLocationDialogAction(this, locationId))
    }

}
