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

class MonthlyPrayerTimesConsumer<T1, T2>(private val sheet: MonthlyPrayerTimesSheet.MonthlySheetHolder) : BiConsumer<T1, T2> {
    /**
     * Fills the monthly list from the loaded prayer times, then swaps the waiting layout for the
     * list.
     */
    public override fun accept(prayerTimes: T1, error: T2) {
        val source = this.sheet.sheet
        source.prayerTimes = prayerTimes as List<PrayerTime>
        // requireContext throws IllegalStateException if the sheet is no longer attached.
        val applicationContext: Context = source.requireContext()
        val loadedPrayerTimes = source.prayerTimes
        val hijri = source.hijri
        source.monthlyAdapter = MonthlyPrayerAdapter(applicationContext, loadedPrayerTimes, hijri, DateTimeZone.forID(source.timeZone))
        (source.findCachedView(R.id.bsMonthlyRvPrayerTimes) as RecyclerView).setItemViewCacheSize(31)
        (source.findCachedView(R.id.bsMonthlyRvPrayerTimes) as RecyclerView).hasFixedSize()
        val recyclerView = source.findCachedView(R.id.bsMonthlyRvPrayerTimes) as RecyclerView
        recyclerView.adapter = source.monthlyAdapter
        val rvPrayerTimes = source.findCachedView(R.id.bsMonthlyRvPrayerTimes) as RecyclerView
        rvPrayerTimes.visibility = View.VISIBLE
        val relativeLayout = source.findCachedView(R.id.bsMonthlyLlytWait) as RelativeLayout
        relativeLayout.visibility = View.GONE
    }
}
