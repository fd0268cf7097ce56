package app.showcase

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.prayer.calc.getCurrentPrayer
import app.prayertimes.fragments.MonthlyPrayerTimesSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainFixture
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum

@RunWith(RobolectricTestRunner::class)
class MainShowcasesTest {

    /** Room's instance is a static: the next test (of any class) gets its own database. */
    @After
    fun leaveNoDatabase() = MainFixture.freshDatabase()


    /** The bubble layer over the main screen, if one is up. */
    private fun bubble(activity: MainActivity): ViewGroup? {
        val decor = activity.window.decorView as ViewGroup
        return (decor.getChildAt(decor.childCount - 1) as? FrameLayout)?.takeIf { decor.childCount > 1 }
    }

    private fun bubbleTexts(activity: MainActivity) = bubble(activity)?.let { AppHost.texts(it) } ?: emptyList()

    @Test
    fun firstMainScreenShowsTheThreeShowcasesInTurnOnceOnlyAlsoAcrossARotation() {
        MainFixture.savePlaces(2001)
        val controller = MainFixture.launchMain()
        settle { bubbleTexts(controller.get()).isNotEmpty() }
        assertEquals(controller.get().getString(R.string.monthly_prayer_times), bubbleTexts(controller.get())[0])

        // The screen is rebuilt (rotation) while the first bubble is up: the new screen goes on with the next one.
        val activity = controller.recreate().get()
        settle { bubbleTexts(activity).isNotEmpty() }
        assertEquals(activity.getString(R.string.monthly_hijri_prayer_times), bubbleTexts(activity)[0])

        // Its close image opens the month's Hijri sheet and the alarm showcase comes up over the current prayer's row.
        AppHost.find(bubble(activity)!!) { it is ImageView && it.hasOnClickListeners() }!!.performClick()
        settle { activity.supportFragmentManager.fragments.any { it is MonthlyPrayerTimesSheet } && bubbleTexts(activity).isNotEmpty() }
        assertTrue(activity.supportFragmentManager.fragments.filterIsInstance<MonthlyPrayerTimesSheet>().single().hijri)
        assertEquals(activity.getString(R.string.alarms), bubbleTexts(activity)[0])
        val hole = bubble(activity)!!.let { it.getChildAt(it.childCount - 1) }
        // Between midnight and Fajr (NIGHT) the showcase points at the Fajr row, the day's first.
        val night = getCurrentPrayer(activity.selectedLocation.currentDayPrayerTime!!, activity.selectedLocation.location!!.timeZone!!) == PrayerTimeEnum.NIGHT
        val current = if (night) activity.findViewById(R.id.clytFajr) else listOf(R.id.clytFajr, R.id.clytSun, R.id.clytDhuhr, R.id.clytAsr, R.id.clytMaghrib, R.id.clytIsha)
            .map { activity.findViewById<View>(it) }.first { it.isSelected }
        assertEquals(current.width, hole.layoutParams.width)
        val place = IntArray(2).also { current.getLocationInWindow(it) }
        assertEquals(place[1], (hole.layoutParams as FrameLayout.LayoutParams).topMargin)
        // Tapping the pointed row closes it.
        hole.performClick()
        settle { bubble(activity) == null }
        assertNull(bubble(activity))

        val prefs = activity.getSharedPreferences("BubbleShowCasePrefs", Context.MODE_PRIVATE)
        assertTrue(listOf("MONTHLY_PRAYER_TIMES", "MONTHLY_HIJRI_PRAYER_TIMES", "ALARMS").all { prefs.contains(it) })

        // The next start of the main screen shows none of them again.
        // (launchMain waits for the page, which comes after the showcases' turn; one more looper run for a posted bubble.)
        val again = MainFixture.launchMain().get()
        settle { true }
        assertNull(bubble(again))
    }
}
