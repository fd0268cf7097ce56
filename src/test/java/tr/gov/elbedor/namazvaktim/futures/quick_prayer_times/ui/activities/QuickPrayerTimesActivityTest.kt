package tr.gov.elbedor.namazvaktim.futures.quick_prayer_times.ui.activities

import android.view.View
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.menu.ui.activities.ScreensSeed

/** Quick prayer times: opens on its search field, ready to type, and the close button ends it. */
@RunWith(RobolectricTestRunner::class)
class QuickPrayerTimesActivityTest {

    @Test
    fun opensOnTheSearchFieldAndCloses() {
        ScreensSeed.location()
        val quick = AppHost.launch(QuickPrayerTimesActivity::class.java).get()
        assertTrue(quick.findViewById<View>(R.id.quickPrayerTimesEtSearch).isFocused)
        quick.findViewById<View>(R.id.quickPrayerTimesImgCloseBtn).performClick()
        assertTrue(quick.isFinishing)
    }
}
