/*
 * Shows a location spinner filled from the locations table and loads the alarm settings of the
 * first location. onCreate queries locations on the IO scheduler and fills the spinner on the main
 * thread with each location's district. It then starts a second query for the alarm_settings rows
 * of the first location's id and passes the result to AlarmSettingsConsumer. Both subscriptions go
 * into the inherited disposables, which onDestroy disposes. Picking a spinner item only scrolls
 * the form back to the top.
 */
package tr.gov.elbedor.namazvaktim.futures.alarm.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import androidx.room.RoomSQLiteQuery
import io.reactivex.Single
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.alarm.settings.AlarmSettingsConsumer
import app.alarm.settings.dao.FindAlarmSettingsCallable
import app.alarm.settings.dao.LocationListCallable
import app.alarm.settings.dao.AlarmSettingsDaoImpl
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation

class SetAllAlarmsActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Set only when the query returns at least one location; its indices match spinner positions.
     */
    private lateinit var myLocations: List<MyLocation>

    override fun finish() {
        super.finish()

        // Slides down on close, the counterpart of the slide-up in onStart.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_set_all_alarms)

        val locationDao = NVDatabase.getInstance().locationDao()
        // The argument count 0 means no placeholders; rows come back sorted by the order column,
        // which sets the spinner order.
        val locationsQuery = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0)

        disposables.add(Single.fromCallable(LocationListCallable(locationDao, locationsQuery))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action {
                    findViewById<ProgressBar>(R.id.setAllAlarmsProgressBar).visibility = View.GONE
                    findViewById<ScrollView>(R.id.setAllAlarmsScrollMain).visibility = View.VISIBLE
                })
                .subscribe(Consumer { locations ->
                    if (!locations.isNullOrEmpty()) {
                        this.myLocations = locations

                        // For example, three locations yield a three-element array of district
                        // names at the same indices as myLocations.
                        val myLocationsStr: Array<String?> = arrayOfNulls(this.myLocations.size)

                        for (i in this.myLocations.indices) {
                            myLocationsStr[i] = this.myLocations[i].district
                        }

                        val myLocationsAdapter: ArrayAdapter<String?> = ArrayAdapter(this, R.layout.locations_spinner_item, myLocationsStr)
                        myLocationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                        findViewById<Spinner>(R.id.setAllAlarmsSpinnerLocations).adapter = myLocationsAdapter
                        findViewById<Spinner>(R.id.setAllAlarmsSpinnerLocations).onItemSelectedListener = this

                        // Load the alarm settings of the first location
                        val alarmDao = NVDatabase.getInstance().alarmSettingsDao()
                        // The first row by order is the initially selected spinner item; id!!
                        // throws if that id is null.
                        val locationId = this.myLocations[0].id!!.toInt()
                        // One placeholder, bound 1-based below, with the location id widened back
                        // to Long.
                        val alarmSettingsQuery = RoomSQLiteQuery.acquire("SELECT * FROM alarm_settings WHERE lid = ?", 1)
                        alarmSettingsQuery.bindLong(1, locationId.toLong())

                        disposables.add(
                        Maybe.fromCallable(FindAlarmSettingsCallable(alarmDao, alarmSettingsQuery))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(AlarmSettingsConsumer)
                        )
                    }
                })
        )


    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, including returns from other activities, so the slide-up plays each
        // time the screen becomes visible.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)


    }

    override fun onDestroy() {
        // Disposal runs before super.onDestroy, and the isDisposed check avoids disposing the
        // container twice.
        if (!disposables.isDisposed)
            disposables.dispose()
        super.onDestroy()
    }

    fun onSetAllAlarmsClick(view: View) {
        // Only the close image is handled; clicks from other view ids fall through the when and do
        // nothing.
        when (view.id) {
            R.id.setAllAlarmsImgCloseBtn -> {
                finish()
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Runs whenever a location is picked, including the initial selection the spinner reports
        // after its adapter is set.
        findViewById<ScrollView>(R.id.setAllAlarmsScrollMain).scrollTo(0, 0)
    }

    /**
     * Required by the listener interface; nothing happens when the selection clears.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
