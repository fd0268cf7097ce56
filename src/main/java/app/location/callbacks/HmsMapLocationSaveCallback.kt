/*
 * Starts the save chain for a location picked on the map. It receives either the previously stored
 * MyLocation or an error, gives the new location the next order, and copies the activity's
 * country, city and district onto it. It then inserts the location off the main thread and passes
 * the new row id to HmsMapPrayerTimesConsumer, which continues to AlarmSaveAction. An error is
 * logged and shown in a non-cancelable alert instead.
 */
package app.location.callbacks

import androidx.appcompat.app.AlertDialog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.InsertLocationCallable
import app.image.request.NoOpClickListener
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class HmsMapLocationSaveCallback<T1, T2>(
      val activity: HMSLocationFromMapActivity,
      val location: ResultLocation)
  : BiConsumer<Any?, Any?> {
    
    override fun accept(previous: Any?, e: Any?) {
      if (e == null) {
        // Place the new location after the last stored one
        (previous as MyLocation?).let {
          if (it != null) {
            location.location!!.order = it.order + 1
          }
        }
        
        location.location!!.run {
          country = activity.country
          city = activity.city
          district = activity.district
        }
        
        val locationDao = NVDatabase.getInstance().locationDao() as LocationDaoImpl
        // The insert runs on the io scheduler, and its result, the new row id, is handled on the
        // main thread.
        Single.fromCallable(InsertLocationCallable(locationDao, location.location!!))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(HmsMapPrayerTimesConsumer<Any>(this))
      } else {
        n0.log.Logger.logThrowable(e as Throwable)
        AlertDialog
            .Builder(activity, R.style.AlertDialogStyle)
            .apply {
              setTitle(R.string.app_name)
              setMessage(
                  String.format("%s%s", activity.getString(R.string.an_error_occured), ""))
              setPositiveButton(R.string.OK, NoOpClickListener)
              setCancelable(false)
              show()
            }
      }
    }
  }
