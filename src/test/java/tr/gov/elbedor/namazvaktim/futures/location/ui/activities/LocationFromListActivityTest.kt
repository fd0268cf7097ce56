/*
 * Tests the search-by-name location screen: text typed in the search field fills the RecyclerView,
 * and a tapped row stores the place with its month of prayer times and an alarm settings row. A
 * search without hits shows the not-found message and hides the list. A place already stored asks
 * first, and Yes replaces its times under the same id. A successful response without a location is
 * handed straight to ListLocationResponseHandler and must open the error dialog. LocationTestHost
 * empties the database before and after each test.
 */
package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.background
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.AppHost.texts
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import app.location.callbacks.ListLocationResponseHandler
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.models.SearchLocation
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

@RunWith(RobolectricTestRunner::class)
class LocationFromListActivityTest {

    @After
    fun end() = LocationTestHost.emptied()

    @Before
    fun emptyDatabase() {
        LocationTestHost.freshStart()
    }

    @Test
    fun typedNameFindsPlacesAndThePickedOneIsStoredWithItsMonthAndAlarmRow() {
        val activity = AppHost.launch(LocationFromListActivity::class.java).get()
        // Setting the text alone starts the search; the filled list is awaited below.
        activity.findViewById<AppCompatEditText>(R.id.locationFromListEtSearch).setText("kadikoy")
        val list = activity.findViewById<RecyclerView>(R.id.locationFromListRvList)
        settle { list.adapter!!.itemCount > 0 }
        // A RecyclerView has no child views until it is measured and laid out, so this gives the
        // rows a 1000 by 2000 box before they are read or tapped.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Either spelling of the district passes, with or without the Turkish dotless i.
        assertTrue(texts(list).toString(), texts(list).any { it.contains("Kadikoy") || it.contains("Kadıköy") })

        list.getChildAt(0).performClick()
        val db = NVDatabase.getInstance()
        // The dialog appearing marks that the pick has been stored, so the database is read only
        // after it.
        settle { AppHost.openDialog() != null }
        val location = background { db.locationDao().getLatest().blockingGet() }
        assertNotNull(location)
        assertEquals("Europe/Istanbul", location.location!!.timeZone)
        // The shortest month has 28 days, so a full month stores at least 28 rows.
        assertTrue(location.prayerTimes!!.size >= 28)
        // The alarm settings are looked up by the location id as an Int.
        assertNotNull(background { db.alarmSettingsDao().getAlarmSettingsByLid(location.location!!.id!!.toInt()).blockingGet() })
        LocationTestHost.firstLocationAnsweredYes(activity)
    }

    @Test
    fun noHitSaysSoAndAStoredPlaceIsUpdatedInPlaceAfterYes() {
        val activity = AppHost.launch(LocationFromListActivity::class.java).get()
        val search = activity.findViewById<AppCompatEditText>(R.id.locationFromListEtSearch)
        val list = activity.findViewById<RecyclerView>(R.id.locationFromListRvList)
        val error = activity.findViewById<TextView>(R.id.locationFromListTvErrorMessage)
        search.setText("qqqq")
        settle { error.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.search_result_not_found), error.text.toString())
        // No hits hides the list as well as showing the message.
        assertEquals(View.GONE, list.visibility)

        // Spaces alone give no keyword, yet the places found are listed.
        search.setText("   ")
        settle { list.adapter!!.itemCount > 0 }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, error.visibility)
        // Cleared so the next search starts from an empty field.
        search.setText("")

        // Kadikoy already stored, its times an hour off: picking it again asks, Yes refreshes them.
        val lid = LocationTestHost.stored(1001) { it.fajrTime = it.fajrTime!!.plusHours(1) }
        search.setText("kadikoy")
        settle { list.visibility == View.VISIBLE && list.adapter!!.itemCount > 0 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performClick()
        settle { AppHost.openDialog()?.findViewById<View>(R.id.dialogYesNoBtnYes) != null }
        AppHost.openDialog()!!.findViewById<View>(R.id.dialogYesNoBtnYes).performClick()
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        val db = NVDatabase.getInstance()
        // Still one location, with the same id: the row was updated, not added.
        assertEquals(listOf(lid), background { db.locationDao().getLocations().blockingGet() }.map { it.id })
        val fresh = background { LocationTestHost.monthOf(1001) }.prayerTimes!!.map { it.fajrTime!!.millis }.sorted()
        // Compared sorted, so the order rows come back in does not matter.
        assertEquals(fresh, background { db.locationDao().getLatest().blockingGet() }.prayerTimes!!.map { it.fajrTime!!.millis }.sorted())
    }

    @Test
    fun aSuccessfulAnswerWithoutAPlaceShowsTheError() {
        val activity = AppHost.launch(LocationFromListActivity::class.java).get()
        // A real month for place 1001 with its location removed.
        val month = AppHost.monthOf(1001).apply { location = null }
        // Called directly with a success flag and no search location, the handler alone must
        // produce the error.
        ListLocationResponseHandler(activity, SearchLocation(cityID = 1001), null).accept(ResultLocationResponse(true, null, month, DateTime.now()))
        assertTrue(texts(AppHost.openDialog()!!.window!!.decorView).contains(activity.getString(R.string.an_error_occured)))
    }
}
