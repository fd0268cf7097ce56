/*
 * Second step of the map save chain: it takes the row id of the inserted location and attaches it
 * to the location's prayer times. It inserts those on the io scheduler and, once done, runs
 * AlarmSaveAction with the same id on the main thread.
 */
package app.location.callbacks

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.InsertPrayerTimes

class HmsMapPrayerTimesConsumer<T>(val parent: HmsMapLocationSaveCallback<*, *>)
  : Consumer<Any> {
  
  override fun accept(lid: Any) {
    // Ties the prayer times to the row id of the newly stored location
    parent.location.prayerTimes =
        HMSLocationFromMapActivity.attachLidToPrayerTimes(parent.activity, parent.location, lid as Long)
    
    val prayerTimeDao = NVDatabase.getInstance().prayerTimeDao() as PrayerTimeDaoImpl
    // The !! requires attachLidToPrayerTimes to have returned a non-null value; a null throws here
    // before any insert.
    Completable.fromCallable(InsertPrayerTimes(prayerTimeDao, parent.location.prayerTimes!!))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(AlarmSaveAction(this, lid))
  }
}
