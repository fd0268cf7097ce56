/*
 * Receives the month's stored prayer times on the main thread and shows them in the sheet. It
 * saves the list on the sheet and builds a MonthlyPrayerAdapter from it with the sheet's hijri
 * flag and zone. It then attaches the adapter to the list view and swaps the waiting layout for
 * the list.
 */
package app.prayertimes.fragments

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.functions.BiConsumer
import org.joda.time.DateTimeZone
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import ui.adapter.MonthlyPrayerAdapter

class MonthlyPrayerTimesConsumer<T1, T2>(private val holder: MonthlyPrayerTimesSheet.MonthlySheetHolder) : BiConsumer<T1, T2> {
    public override fun accept(prayerTimes: T1, error: T2) {
        val sheet = this.holder.sheet
        sheet.prayerTimes = prayerTimes as List<PrayerTime>
        val context: Context = sheet.requireContext()
        val loadedPrayerTimes = sheet.prayerTimes
        val hijri = sheet.hijri
        // Joda's DateTimeZone.forID returns the default zone for a null id, so a sheet opened
        // without a zone shows times in the device zone.
        sheet.monthlyAdapter = MonthlyPrayerAdapter(context, loadedPrayerTimes, hijri, DateTimeZone.forID(sheet.timeZone))
        (sheet.findCachedView(R.id.bsMonthlyRvPrayerTimes) as RecyclerView).setItemViewCacheSize(31)
        (sheet.findCachedView(R.id.bsMonthlyRvPrayerTimes) as RecyclerView).hasFixedSize()
        val recyclerView = sheet.findCachedView(R.id.bsMonthlyRvPrayerTimes) as RecyclerView
        recyclerView.adapter = sheet.monthlyAdapter
        val rvPrayerTimes = sheet.findCachedView(R.id.bsMonthlyRvPrayerTimes) as RecyclerView
        rvPrayerTimes.visibility = View.VISIBLE
        val relativeLayout = sheet.findCachedView(R.id.bsMonthlyLlytWait) as RelativeLayout
        relativeLayout.visibility = View.GONE
    }
}
