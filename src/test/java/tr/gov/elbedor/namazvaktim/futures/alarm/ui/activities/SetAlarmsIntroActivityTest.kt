/*
 * Drives the alarm intro and the set-all-alarms screen under Robolectric, each test on an emptied
 * database with the app host booted and alarm settings in place. The intro test shows a
 * SetAlarmBottomSheet on a bare FragmentActivity and reads the intro start from the host's queue
 * of started activities. It then steps the intro's pager with its one button and checks the
 * "isAlarmIntroSkipped" preference before and after the close. A second sheet must then start
 * nothing. The last test counts the intro's RxBus subscriptions by reflection, before and after
 * the intro is recreated.
 */
package tr.gov.elbedor.namazvaktim.futures.alarm.ui.activities

import alarmsettings.ui.AlarmFixture
import alarmsettings.ui.SetAlarmBottomSheet
import android.content.Context
import android.view.View
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import app.image.request.RxBus
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicReference
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.app
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum

@RunWith(RobolectricTestRunner::class)
class SetAlarmsIntroActivityTest {

    @Before
    fun setUp() {
        AppHost.freshDatabase()
        AppHost.boot()
        AlarmFixture.settings()
    }

    /** The locations saved here are not left to other tests (the database instance outlives a test). */
    @After
    fun tearDown() = AppHost.freshDatabase()

    /**
     * The preference file the intro writes its flag to, fetched anew at each use.
     */
    private val prefs get() = app.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)

    /** The first alarm sheet opens the intro; its three pages end in a close that is remembered. */
    @Test
    fun firstAlarmSheetShowsIntroOnceThroughItsThreePages() {
        // commit() writes at once, so the flag left by an earlier run is gone before the sheet is
        // created.
        prefs.edit().clear().commit()
        val saved = AlarmFixture.save(40.9903, 29.0290, "Kadikoy")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The theme is set before show so the sheet's views inflate with the app's theme rather
        // than the bare activity's.
        host.setTheme(R.style.AppTheme)
        // The prayer is passed by its enum ordinal.
        SetAlarmBottomSheet.newInstance(saved.location, saved.day(), PrayerTimeEnum.FAJR.ordinal).show(host.supportFragmentManager, null)
        // peekNextStartedActivity leaves the intent queued; nextStartedActivity on the next line
        // removes it, so the queue is empty for the check at the end.
        settle { shadowOf(host).peekNextStartedActivity() != null }
        val started = shadowOf(host).nextStartedActivity
        assertEquals(SetAlarmsIntroActivity::class.java.name, started.component!!.className)

        // Launched with the recorded intent, so the intro gets whatever extras the sheet put in
        // it.
        val intro = AppHost.launch(SetAlarmsIntroActivity::class.java, started).get()
        assertEquals(3, intro.findViewById<ViewPager2>(R.id.setAlarmsIntroViewPager).adapter!!.itemCount)
        val button = intro.findViewById<MaterialButton>(R.id.setAlarmsIntroBtnNext)
        val pager = intro.findViewById<ViewPager2>(R.id.setAlarmsIntroViewPager)
        // Each click moves one page, so two clicks reach index 2, the last of the three pages.
        button.performClick(); settle { pager.currentItem == 1 }
        button.performClick(); settle { pager.currentItem == 2 }
        assertEquals(2, intro.findViewById<ViewPager2>(R.id.setAlarmsIntroViewPager).currentItem)
        // On the last page the button carries the tag "close", and its next click finishes the
        // intro rather than paging.
        assertEquals("close", button.tag)
        // Reaching the last page does not write the flag; only the close below does.
        assertTrue(!prefs.getBoolean("isAlarmIntroSkipped", false))
        button.performClick(); settle { intro.isFinishing }
        assertTrue(intro.isFinishing)
        assertTrue(prefs.getBoolean("isAlarmIntroSkipped", false))

        // The next sheet opens without the intro: it would have been started as the sheet was created, before its view.
        val next = SetAlarmBottomSheet.newInstance(saved.location, saved.day(), PrayerTimeEnum.ASR.ordinal)
        next.show(host.supportFragmentManager, null)
        settle { next.view != null }
        // Null means the queue is empty: the intro's intent was taken off at the start, and this
        // sheet added none.
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    /** The set-all-alarms screen lists the saved locations in their order and closes. */
    @Test
    fun setAllAlarmsScreenListsSavedLocationsAndCloses() {
        // Inserted against their order: Fatih first with order 1, Kadikoy second with order 0, so
        // a list in insertion order would fail the check below.
        AlarmFixture.save(41.0082, 28.9784, "Fatih", order = 1)
        AlarmFixture.save(40.9903, 29.0290, "Kadikoy", order = 0)
        val screen = AppHost.launch(SetAllAlarmsActivity::class.java).get()
        val spinner = screen.findViewById<Spinner>(R.id.setAllAlarmsSpinnerLocations)
        // The adapter may not be set yet at launch, so the test waits for it before reading items.
        settle { spinner.adapter != null }
        assertEquals(listOf("Kadikoy", "Fatih"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.setAllAlarmsScrollMain).visibility)
        // The click handler is called directly with the close view, as the layout's handler would
        // receive it.
        screen.onSetAllAlarmsClick(screen.findViewById(R.id.setAllAlarmsImgCloseBtn))
        assertTrue(screen.isFinishing)
    }

    /** The intro's subscriptions to the app's event bus (RxBus keeps its subject private). */
    private fun busSubscribers(): Int {
        // publisher is a static field, hence get(null).
        val publisher = RxBus::class.java.getDeclaredField("publisher").apply { isAccessible = true }.get(null)
        val subscribers = PublishSubject::class.java.getDeclaredField("subscribers").apply { isAccessible = true }.get(publisher)
        // RxJava's PublishSubject holds its current subscribers as an array in an AtomicReference;
        // its length is the live subscription count.
        return ((subscribers as AtomicReference<*>).get() as Array<*>).size
    }

    /** The screen turned, its pages' views are made anew; each page keeps one bus subscription. */
    @Test
    fun turnedIntroKeepsOneBusSubscriptionPerPage() {
        val before = busSubscribers()
        val intro = AppHost.launch(SetAlarmsIntroActivity::class.java)
        val shown = busSubscribers()
        // Three pages, one subscription each.
        assertEquals(before + 3, shown)
        intro.recreate()
        AppHost.settle()
        // Equal after recreate: the old pages' subscriptions are released as the new ones are
        // made, so the count does not grow with each turn.
        assertEquals(shown, busSubscribers())
    }
}
