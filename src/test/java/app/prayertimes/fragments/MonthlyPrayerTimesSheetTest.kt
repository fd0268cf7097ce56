/*
 * Opens the month sheet by tapping the main screen's date texts and checks its first row against
 * stored data. The fixture saves two places and launches the main screen, and the test pages to
 * the second place. openSheet taps a date and waits for the new sheet's first row to be bound.
 * Each cell is then compared with the place's earliest stored day, formatted in that place's zone.
 * After each test, the @After step swaps in a fresh database.
 */
package app.prayertimes.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainFixture

@RunWith(RobolectricTestRunner::class)
class MonthlyPrayerTimesSheetTest {

    /** Room's instance is a static: the next test (of any class) gets its own database. */
    @After
    fun leaveNoDatabase() = MainFixture.freshDatabase()


    /** Taps a date on the main screen and returns the rows of the sheet it opens, once loaded. */
    private fun openSheet(activity: MainActivity, dateView: Int): Pair<MonthlyPrayerTimesSheet, View> {
        // Fragments present before the tap are remembered, so the wait below picks only a sheet
        // added by this tap.
        val before = activity.supportFragmentManager.fragments.toSet()
        activity.findViewById<View>(dateView).performClick()
        lateinit var sheet: MonthlyPrayerTimesSheet
        // The lambda assigns sheet as a side effect once a new sheet exists, then reports true
        // only when its list has bound position 0. If settle times out first, reading sheet
        // throws.
        settle {
            activity.supportFragmentManager.fragments.filterIsInstance<MonthlyPrayerTimesSheet>().lastOrNull { it !in before }
                ?.also { sheet = it }?.view?.findViewById<RecyclerView>(R.id.bsMonthlyRvPrayerTimes)?.findViewHolderForAdapterPosition(0) != null
        }
        // Position 0 is the month's first day, which the test matches with the earliest stored
        // time.
        return sheet to sheet.requireView().findViewById<RecyclerView>(R.id.bsMonthlyRvPrayerTimes).findViewHolderForAdapterPosition(0)!!.itemView
    }

    private fun cell(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun datesOpenTheShownPlacesMonthInItsZoneWithGregorianOrHijriDates() {
        // The second page is shown, in a zone other than the host's: the sheet must be of that place, in its zone.
        val saved = MainFixture.savePlaces(1001, 2001)
        val activity = MainFixture.launchMain().get()
        // Item 1 is the second saved place, 2001; the wait ends once the title switcher reads
        // Berlin.
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mainVpLocation).currentItem = 1
        settle { MainFixture.switcherText(activity, R.id.mainTvLocationTitle) == "Berlin" }
        val berlin = saved[1]
        val zone = DateTimeZone.forID(berlin.location.timeZone)
        // Printing in the place's zone keeps the expected times independent of the JVM's default
        // zone.
        val hhmm = DateTimeFormat.forPattern("HH:mm").withZone(zone)
        val first = berlin.times.sortedBy { it.gregorianDate!!.millis }.first()

        val (sheet, row) = openSheet(activity, R.id.mainTvLocationDate)
        assertEquals("Berlin", sheet.requireView().findViewById<TextView>(R.id.bsMonthlyTvLocation).text.toString())
        // The sheet holds one row per stored day of the month.
        assertEquals(berlin.times.size, sheet.requireView().findViewById<RecyclerView>(R.id.bsMonthlyRvPrayerTimes).adapter!!.itemCount)
        assertEquals(DateTimeFormat.forPattern("d MMMM yyyy").print(DateTime(first.gregorianDate).withZone(zone)), cell(row, R.id.itemMonthlyTvDate))
        assertEquals(DateTimeFormat.forPattern("EEEE").print(DateTime(first.gregorianDate).withZone(zone)), cell(row, R.id.itemMonthlyTvDay))
        assertEquals(hhmm.print(first.fajrTime), cell(row, R.id.itemMonthlyTvFajr))
        assertEquals(hhmm.print(first.dhuhrTime), cell(row, R.id.itemMonthlyTvDhuhr))
        assertEquals(hhmm.print(first.ishaTime), cell(row, R.id.itemMonthlyTvIsha))
        // A row bound at an even position (gray) and recycled for an odd one is plain again.
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.bsMonthlyRvPrayerTimes)
        val adapter = list.adapter as ui.adapter.MonthlyPrayerAdapter
        // A fresh holder is bound at 0 and then rebound at 1, as recycling would do; the second
        // bind must clear the background the first one set.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        assertNull(holder.itemView.background)
        sheet.dismiss()

        // The wait lets the dismissed sheet's view go before the Hijri date is tapped.
        settle { sheet.view == null }
        val (hijriSheet, hijriRow) = openSheet(activity, R.id.mainTvLocationHijriDate)
        // The short Hijri date is split on dots into day, month and year, and the month is
        // 1-based. For "5.3.1446", m is 3, so the name at index 2 is expected.
        val (d, m, y) = first.hijriDateShortStr!!.split(".")
        assertEquals("$d ${activity.resources.getStringArray(R.array.HijriMonthsTR)[m.toInt() - 1]} $y", cell(hijriRow, R.id.itemMonthlyTvDate))
        assertEquals(hhmm.print(first.maghribTime), cell(hijriRow, R.id.itemMonthlyTvMaghrib))
        hijriSheet.dismiss()
    }
}
