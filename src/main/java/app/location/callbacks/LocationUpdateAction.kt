/*
 * Runs after one location's response is handled in the edit screen. It inserts an AlarmSettings
 * row keyed by that location's id and counts finished inserts on the screen's shared counter. Once
 * the count reaches the number of items, the whole location list is written back. The auto-update
 * switch is then saved to shared preferences, and the screen closes with RESULT_OK.
 */
package app.location.callbacks

import android.app.Activity
import android.content.Context
import app.alarm.settings.dao.AlarmSettingsDaoImpl
import app.alarm.settings.dao.AlarmSettingsInsertCallable
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.UpdateLocationsCallable
import com.google.android.material.switchmaterial.SwitchMaterial
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationsEditActivity
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

class LocationUpdateAction(val owner: LocationResponseHandler, val response: ResultLocationResponse) : Action {
    override fun run() {
        val alarmSettingsDao = NVDatabase.getInstance().alarmSettingsDao()
        // Both resultLocation and its location, with an id, must be present, or the !! chain
        // throws.
        val alarmSettings = AlarmSettings(response.resultLocation!!.location!!.id!!.toInt())
        Completable.fromCallable(AlarmSettingsInsertCallable(alarmSettingsDao as AlarmSettingsDaoImpl, alarmSettings))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action {
                    override fun run() {
                        // the last updated location saves the list and closes the screen
                        if (++owner.parent.parent.counter == owner.parent.parent.items.size) {
                            val locationDao = NVDatabase.getInstance().locationDao()
                            val myLocations = LocationsEditActivity.getState(owner.parent.parent.activity).myLocations
                            Single.fromCallable(UpdateLocationsCallable(locationDao as LocationDaoImpl, myLocations)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnEvent(object : BiConsumer<Any?, Any?> {
                                // doOnEvent runs on success and on error alike, so the preference
                                // is saved and the screen finishes either way.
                                override fun accept(result: Any?, error: Any?) {
                                    // commit writes synchronously on the main thread before finish
                                    // is called.
                                    owner.parent.parent.activity.applicationContext.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).edit().putBoolean("isLocationAlwaysUpToDate", owner.parent.parent.activity.findViewById<SwitchMaterial>(R.id.itemLocEditSwitchUpdate).isChecked).commit()
                                    owner.parent.parent.activity.setResult(Activity.RESULT_OK)
                                    owner.parent.parent.activity.finish()
                                }
                            }).subscribe()
                        }
                    }
                })
    }
}
