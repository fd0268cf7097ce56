/*
 * Exercises the locations edit screen. Rows are inserted straight into the database through
 * InsertLocationCallable, then the screen is launched and its RecyclerView driven by hand: drags
 * through the ItemTouchHelper's callback, delete buttons, the Undo snackbar, and results replayed
 * from the list screen. Ok writes the outcome back, and the tests read it from the database. Rows
 * are read by forcing a measure and layout so that a view holder exists for every position. The
 * last test calls the save chain's consumers directly with failing input to show that each failure
 * ends in a dialog.
 */
package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.shadows.ShadowToast
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.alarm.settings.dao.InsertLocationCallable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.background
import tr.gov.elbedor.namazvaktim.AppHost.find
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.MyLocation
import app.location.callbacks.LocationMerger
import app.location.callbacks.LocationResponseHandler
import app.location.callbacks.SaveBackgroundsCallback
import app.location.callbacks.SaveLocationConsumer
import io.reactivex.Observable
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

@RunWith(RobolectricTestRunner::class)
class LocationsEditActivityTest {

    @After
    fun end() = LocationTestHost.emptied()

    @Before
    fun start() = LocationTestHost.freshStart()

    private fun stored(vararg districts: String) = background {
        // Rows are inserted in the given order, with order set to the index, so the screen lists
        // them as given; all share Istanbul's zone and coordinates.
        districts.forEachIndexed { i, d ->
            Single.fromCallable(InsertLocationCallable(NVDatabase.getInstance().locationDao(), MyLocation().apply {
                district = d; city = "Istanbul"; country = "Turkey"; timeZone = "Europe/Istanbul"; latitude = 41.0; longitude = 29.0; order = i
            })).blockingGet()
        }
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        // Pending main-loop work runs first, then a fixed exact 1000 by 3000 measure and layout
        // binds the rows, so findViewHolderForAdapterPosition finds a holder for each position.
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        return list
    }

    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        // Keeps only the district: a label such as "Kadikoy / Istanbul" gives "Kadikoy".
        laidOut(list).findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.itemLocEditTvLocation).text.toString().substringBefore(" /")
    }

    /** Add, chooser sheet, list card: the list screen (for result) finds `name` and its first hit comes back. */
    private fun addFromList(activity: LocationsEditActivity, name: String) {
        activity.findViewById<View>(R.id.bsLocationsEditBtnAddLocation).performClick()
        settle { AppHost.openDialog()?.findViewById<View>(R.id.bsLocationChooserCvList) != null }
        AppHost.openDialog()!!.findViewById<View>(R.id.bsLocationChooserCvList).performClick()
        settle { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The intent the edit screen started is replayed into a real LocationFromListActivity, so
        // its extras decide how the list screen answers.
        val chooser = Robolectric.buildActivity(LocationFromListActivity::class.java, pick.intent).setup().get()
        chooser.findViewById<AppCompatEditText>(R.id.locationFromListEtSearch).setText(name)
        val hits = chooser.findViewById<RecyclerView>(R.id.locationFromListRvList)
        // The search goes to the server; settle waits for the first hits.
        settle { hits.adapter!!.itemCount > 0 }
        laidOut(hits).getChildAt(0).performClick()
        assertTrue(chooser.isFinishing)
        // The chooser's result code and intent are handed to the edit screen as the answer to the
        // intent it started.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
    }

    @Test
    fun rowsAreReorderedDeletedWithUndoAndAddedThenSavedWithTheNewRowsTimesZoneAndAlarm() {
        stored("Kadikoy", "Fatih", "Uskudar")
        val activity = AppHost.launch(LocationsEditActivity::class.java).get()
        val list = activity.findViewById<RecyclerView>(R.id.bsLocationsEditRvLocations)
        settle { list.adapter?.itemCount == 3 }
        assertEquals(listOf("Kadikoy", "Fatih", "Uskudar"), rows(list))

        // Drag Uskudar above Fatih, as the sort handle's drag does.
        val helper = activity.itemTouchHelper!!
        // ItemTouchHelper keeps its callback in the private mCallback; reading it lets the test
        // call onMove as a drag would, without touch events.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Moves position 2 onto position 1: Kadikoy, Fatih, Uskudar becomes Kadikoy, Uskudar,
        // Fatih.
        callback.onMove(list, list.findViewHolderForAdapterPosition(2)!!, list.findViewHolderForAdapterPosition(1)!!)
        assertEquals(listOf("Kadikoy", "Uskudar", "Fatih"), rows(list))

        // Delete Fatih with a quick double tap (the second lands on the removed row), undo, delete it again.
        fun deleteLast() = list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.itemLocEditImgDelete).apply { performClick() }.performClick()
        // deleteLast clicks the same delete icon twice; only Fatih disappearing shows that the
        // second click on the removed row removes nothing more.
        deleteLast()
        assertEquals(listOf("Kadikoy", "Uskudar"), rows(list))
        // The Undo button is found by its text anywhere in the window once the snackbar has
        // appeared.
        settle { find(activity.window.decorView) { it is Button && it.text.toString() == "Undo" } != null }
        find(activity.window.decorView) { it is Button && it.text.toString() == "Undo" }!!.performClick()
        assertEquals(listOf("Kadikoy", "Uskudar", "Fatih"), rows(list))
        // This time Fatih stays deleted.
        deleteLast()

        // Add Besiktas and Berlin from the list screen, opened through the chooser sheet.
        addFromList(activity, "besiktas")
        addFromList(activity, "berlin")
        assertEquals(listOf("Kadikoy", "Uskudar", "Besiktas", "Berlin"), rows(list))

        // The save runs after Ok, so settle waits until the activity is finishing.
        activity.findViewById<View>(R.id.bsLocationsEditImgOkBtn).performClick()
        settle { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val db = NVDatabase.getInstance()
        // Sorted by order, so the check does not rely on the order getLocations returns.
        val saved = background { db.locationDao().getLocations().blockingGet() }.sortedBy { it.order }
        assertEquals(listOf("Kadikoy", "Uskudar", "Besiktas", "Berlin"), saved.map { it.district })
        // Only the two added rows are checked: each must carry its place's zone, a remote id, at
        // least 28 prayer times and an alarm row, none of which the inserted rows were given.
        for ((added, zone) in saved.drop(2).zip(listOf("Europe/Istanbul", "Europe/Berlin"))) {
            assertEquals(zone, added.timeZone)
            assertNotNull(added.remoteLocationID)
            val withTimes = background { db.locationDao().withLocation(added.district!!, added.city!!).blockingGet() }
            assertTrue(withTimes.prayerTimes!!.size >= 28)
            assertNotNull(background { db.alarmSettingsDao().getAlarmSettingsByLid(added.id!!.toInt()).blockingGet() })
        }
    }

    @Test
    fun firstRowStaysAndIsPinnedByAutoLocationWhichAsksForPermissionDuplicatesAreRefused() {
        stored("Kadikoy", "Fatih")
        val activity = AppHost.launch(LocationsEditActivity::class.java).get()
        val list = activity.findViewById<RecyclerView>(R.id.bsLocationsEditRvLocations)
        settle { list.adapter?.itemCount == 2 }
        // The first row refuses deletion: both rows remain.
        laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.itemLocEditImgDelete).performClick()
        assertEquals(listOf("Kadikoy", "Fatih"), rows(list))

        // The switch asks for location permission first and stores nothing until it is granted.
        val prefs = activity.getSharedPreferences("namaz_vaktim_pref", 0)
        val switch = activity.findViewById<android.widget.CompoundButton>(R.id.itemLocEditSwitchUpdate)
        // Setting isChecked fires the switch's listener as a tap would.
        switch.isChecked = true
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(11, asked.requestCode)
        // Nothing is stored while the permission request is still open.
        assertTrue(!prefs.getBoolean("isLocationAlwaysUpToDate", false))
        shadowOf(AppHost.app).grantPermissions(*asked.requestedPermissions)
        // A zero-filled IntArray means every permission granted, since PERMISSION_GRANTED is 0.
        activity.onRequestPermissionsResult(11, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        assertTrue(switch.isChecked)
        assertEquals(activity.getString(R.string.auto_location), laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.TextView>(R.id.itemLocEditTvLocation).text.toString())

        // Auto-location pins the first row: a drag onto it is refused.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(activity.itemTouchHelper) as ItemTouchHelper.Callback
        // Dragging row 1 onto the pinned row 0 shows the cannot_auto_update text and leaves both
        // rows in place.
        callback.onMove(list, list.findViewHolderForAdapterPosition(1)!!, list.findViewHolderForAdapterPosition(0)!!)
        settle { find(activity.window.decorView) { it is android.widget.TextView && it.text.toString() == activity.getString(R.string.cannot_auto_update) } != null }
        assertNotNull(find(activity.window.decorView) { it is android.widget.TextView && it.text.toString() == activity.getString(R.string.cannot_auto_update) })
        assertEquals(2, list.adapter!!.itemCount)

        // A place already in the list is refused.
        val again = ResultLocation().apply { location = MyLocation().apply { district = "Fatih"; city = "Istanbul"; country = "Turkey"; latitude = 41.0; longitude = 29.0 } }
        // The startActivityForResult call inside also records a request with code 1006, so
        // receiveResult has a started request to answer.
        shadowOf(activity).receiveResult(Intent(activity, LocationFromListActivity::class.java).putExtra("is_from_add_location_edit", true).also { activity.startActivityForResult(it, 1006) },
            Activity.RESULT_OK, Intent().putExtra("result_location", again))
        assertEquals(2, list.adapter!!.itemCount)
        // The refusal shows as a toast.
        assertEquals(activity.getString(R.string.location_already_added), ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.bsLocationsEditImgOkBtn).performClick()
        settle { activity.isFinishing }
        // After Ok the auto-location choice is stored and the two rows keep their districts and
        // order.
        assertTrue(prefs.getBoolean("isLocationAlwaysUpToDate", false))
        assertEquals(listOf("Kadikoy", "Fatih"), background { NVDatabase.getInstance().locationDao().getLocations().blockingGet() }.sortedBy { it.order }.map { it.district })
    }

    /** The save chain's failures (settings not read, a row not read back, an answer naming no place) show the error, no crash. */
    @Test
    fun failedReadsAndAnAnswerWithoutAPlaceShowTheErrorInsteadOfCrashing() {
        stored("Kadikoy")
        val activity = AppHost.launch(LocationsEditActivity::class.java).get()
        settle { activity.findViewById<RecyclerView>(R.id.bsLocationsEditRvLocations).adapter?.itemCount == 1 }
        // LocationByIdConsumer is built for id 1 with an empty second list; wrapped in
        // SaveLocationConsumer, it is the end of the save chain.
        val save = SaveLocationConsumer(LocationsEditActivity.LocationByIdConsumer(activity, listOf(1L), listOf()))
        val merger = LocationMerger<ResultLocationResponse, ResultLocationResponse>(save, MyLocation())
        // The settings read fails: the callback gets a null value and an exception.
        SaveBackgroundsCallback(merger, ResultLocationResponse(true, null, AppHost.monthOf(1001), DateTime.now())).accept(null, Exception("settings not read"))

        // The row read back fails; a dialog must be open after these failures, and it is dismissed
        // so the next check needs a new one.
        save.accept(null, Exception("row not read back"))
        assertNotNull(AppHost.openDialog())
        AppHost.openDialog()!!.dismiss()

        // A response whose ResultLocation has no location goes through the merger in an
        // Observable, and LocationResponseHandler must end it in the error dialog.
        Observable.just(ResultLocationResponse(true, null, ResultLocation(), DateTime.now())).map(merger).subscribe(LocationResponseHandler(save))
        assertNotNull(AppHost.openDialog())
    }
}
