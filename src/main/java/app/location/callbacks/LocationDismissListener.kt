/*
 * When a dialog on the map activity is dismissed, loads all saved locations in their order on an
 * IO thread, tracked in the activity's disposables. If exactly one location exists, it stores the
 * always-up-to-date flag in shared preferences and returns to the main activity. The flag is read
 * from the shared BooleanRef only when the query result arrives, so any change made to it before
 * then is what gets saved.
 */
package app.location.callbacks

import io.reactivex.Single
import io.reactivex.internal.functions.Functions
import android.content.Context
import android.content.DialogInterface
import android.view.View
import app.alarm.settings.dao.LocationListCallable
import app.alarm.settings.dao.LocationDaoImpl
import androidx.room.RoomSQLiteQuery
import androidx.room.RxRoom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity

class LocationDismissListener(
    private val activity: HMSLocationFromMapActivity,
    view: View,
    private val alwaysUpToDate: Ref.BooleanRef
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        val disposables = activity.disposables
        val locationDao = NVDatabase.getInstance().locationDao()
        val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0)

        disposables.add(
            Single.fromCallable(LocationListCallable(locationDao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<*>> {
                    // With zero or several saved locations nothing happens and the activity stays
                    // open.
                    if (it.size == 1) {
                        val result = alwaysUpToDate.element

                        val pref = activity.getSharedPreferences(
                            "namaz_vaktim_pref",
                            Context.MODE_PRIVATE
                        )
                        val editor = pref.edit()

                        editor.putBoolean("isLocationAlwaysUpToDate", result)

                        // commit writes synchronously, so the preference is stored before the
                        // activity navigates away.
                        editor.commit()

                        activity.returnToMainActivity()
                    }
                }, Functions.ON_ERROR_MISSING)
        )
    }
}
