/*
 * When the location-list dialog closes, it reloads all stored locations ordered by their order
 * column on the io scheduler and handles the result on the main thread. If exactly one location
 * exists, the boolean in the shared dismissRef is saved as the isLocationAlwaysUpToDate preference
 * and the activity returns to its main screen. With any other count nothing happens. The
 * subscription is added to the activity's disposables so it can be disposed with the rest of its
 * work.
 */
package app.location.callbacks

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.core.content.edit
import androidx.room.RoomSQLiteQuery
import androidx.room.RxRoom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.LocationListCallable
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity

class LocationListDismissListener(
      val activity: LocationFromListActivity,
      view: View,
      val dismissRef: Ref.BooleanRef)
  : DialogInterface.OnDismissListener {
    
    override fun onDismiss(dialog: DialogInterface) {
      val locationDao = NVDatabase.getInstance().locationDao() as LocationDaoImpl
      val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0)
      activity.disposables.add(io.reactivex.Single.fromCallable(LocationListCallable(locationDao, query))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(Consumer {
            // Only the very first location decides the auto-update preference
            if (it.size == 1) {
              val isLocationAlwaysUpToDate = dismissRef.element
              activity
                  .getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                  .edit(true) {
                    putBoolean("isLocationAlwaysUpToDate", isLocationAlwaysUpToDate)
                  }
              activity.returnToMainActivity()
            }
          }))
    }
  }
