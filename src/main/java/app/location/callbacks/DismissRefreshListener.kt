/*
 * When a dialog on the map screen is dismissed, reloads all saved locations off the main thread.
 * If exactly one exists, it records the dialog's answer and opens the main screen.
 */
package app.location.callbacks

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.room.RoomSQLiteQuery
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity
import app.alarm.settings.dao.LocationListCallable
import app.alarm.settings.dao.LocationDaoImpl
import androidx.room.RxRoom
import io.reactivex.Single

internal class DismissRefreshListener(val activity: GMSLocationFromMapActivity, dialogView: View, val dialogFlagChanged: Ref.BooleanRef) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Locations are read sorted by their `order` column on the io scheduler, and the
        // subscription is kept in the activity's disposables.
        activity.disposables.add(Single.fromCallable(LocationListCallable(NVDatabase.getInstance().locationDao(), RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0))).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(object : Consumer<List<*>> {
                    override fun accept(locations: List<*>) {
                        // With zero or several saved locations nothing is written and the screen
                        // stays open.
                        if (locations.size == 1) {
                            val sharedPreferences = activity.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                            val editor = sharedPreferences.edit()
                            editor.putBoolean("isLocationAlwaysUpToDate", dialogFlagChanged.element)
                            // commit writes synchronously, so the flag is stored before
                            // openMainActivity runs; it holds whatever the BooleanRef contained
                            // when the list arrived.
                            editor.commit()
                            activity.openMainActivity()
                        }
                    }
                }))
    }
}
