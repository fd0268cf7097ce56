/*
 * Binds a list of PrayerTime records to weekly rows, each showing a short day name and six times
 * as hours and minutes in the given timeZone. The formatters carry no zone, so each DateTime is
 * moved to timeZone before printing. Holders are marked not recyclable, and only the first row
 * shows the line view.
 */
package ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.DateTimeZone
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.models.PrayerTime

/**
 * Shows one row per prayer time, with the day name and all six times passed through the formatters with the
 * same timeZone.
 */
class WeeklyPrayerAdapter(private val prayerTimes: List<PrayerTime>, private val timeZone: DateTimeZone)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Unlike MonthlyPrayerAdapter, these formatters have no zone; the zone is applied to each
     * value through withZone.
     */
    private val timeFormatter = DateTimeFormat.forPattern("HH:mm")
    /**
     * "E" prints the short form of the weekday name in the default locale.
     */
    private val dayFormatter = DateTimeFormat.forPattern("E")

    override fun getItemCount() = prayerTimes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            return WeeklyViewHolder(layoutInflater, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as WeeklyViewHolder) {
            // With recycling off, a holder that showed lineView for row 0 is never rebound to
            // another row, so no else branch is needed to hide it.
            setIsRecyclable(false)
            // Only row 0 sets the line visible; other rows keep the visibility given by the
            // layout.
            if (position == 0) lineView.visibility = View.VISIBLE

            val prayerTime = prayerTimes[position]

            // The day name and all six times pass through the formatters with timeZone, so a change to one
            // field's handling must be made to all seven.
            dayView.text = dayFormatter
                .print(DateTime(prayerTime.gregorianDate).withZone(timeZone))
            fajrView.text = timeFormatter.print(DateTime(prayerTime.fajrTime).withZone(timeZone))
            sunView.text = timeFormatter.print(DateTime(prayerTime.sunTime).withZone(timeZone))
            dhuhrView.text =
                timeFormatter.print(DateTime(prayerTime.dhuhrTime).withZone(timeZone))
            asrView.text = timeFormatter.print(DateTime(prayerTime.asrTime).withZone(timeZone))
            maghribView.text =
                timeFormatter.print(DateTime(prayerTime.maghribTime).withZone(timeZone))
            ishaView.text = timeFormatter.print(DateTime(prayerTime.ishaTime).withZone(timeZone))
        }
    }

    /**
     * Inner class whose eight views are looked up once per holder.
     */
    inner class WeeklyViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.item_weekly_prayer_time, parent, false)) {

        val lineView: View = itemView.findViewById(R.id.itemWeeklyLine)
        val dayView: AppCompatTextView = itemView.findViewById(R.id.itemWeeklyTvDay)
        val fajrView: AppCompatTextView = itemView.findViewById(R.id.itemWeeklyTvFajr)
            val sunView: AppCompatTextView = itemView.findViewById(R.id.itemWeeklyTvSun)
        val dhuhrView: AppCompatTextView = itemView.findViewById(R.id.itemWeeklyTvDhuhr)
        val asrView: AppCompatTextView = itemView.findViewById(R.id.itemWeeklyTvAsr)
        val maghribView: AppCompatTextView = itemView.findViewById(R.id.itemWeeklyTvMaghrib)
        val ishaView: AppCompatTextView = itemView.findViewById(R.id.itemWeeklyTvIsha)

    }
}
