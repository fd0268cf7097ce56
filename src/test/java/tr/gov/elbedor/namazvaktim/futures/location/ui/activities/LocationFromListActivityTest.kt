package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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

@RunWith(RobolectricTestRunner::class)
class LocationFromListActivityTest {

    @Before
    fun emptyDatabase() {
        LocationTestHost.freshStart()
    }

    @Test
    fun typedNameFindsPlacesAndThePickedOneIsStoredWithItsMonthAndAlarmRow() {
        val activity = AppHost.launch(LocationFromListActivity::class.java).get()
        activity.findViewById<AppCompatEditText>(R.id.locationFromListEtSearch).setText("kadikoy")
        val list = activity.findViewById<RecyclerView>(R.id.locationFromListRvList)
        settle { list.adapter!!.itemCount > 0 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertTrue(texts(list).toString(), texts(list).any { it.contains("Kadikoy") || it.contains("Kadıköy") })

        list.getChildAt(0).performClick()
        val db = NVDatabase.getInstance()
        settle { shadowOf(activity).peekNextStartedActivity() != null || AppHost.openDialog() != null }
        val location = background { db.locationDao().getLatest().blockingGet() }
        assertNotNull(location)
        assertEquals("Europe/Istanbul", location.location!!.timeZone)
        assertTrue(location.prayerTimes!!.size >= 28)
        assertNotNull(background { db.alarmSettingsDao().getAlarmSettingsByLid(location.location!!.id!!.toInt()).blockingGet() })
    }
}
