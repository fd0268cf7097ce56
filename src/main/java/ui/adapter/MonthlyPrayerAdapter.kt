/*
 * Binds a list of PrayerTime records to monthly table rows, each showing a date and six prayer
 * times as hours and minutes. The date is either Gregorian or Hijri. Rows alternate between light
 * gray and no background. The Gregorian date, day name and times are printed in the timeZone
 * passed in, which defaults to the device zone. The Hijri date is split from the record's short
 * string, and its month is named from a string array picked by the current app language.
 */
package ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.models.PrayerTime

/**
 * isHijri is fixed for the adapter's life, so switching calendars needs a new adapter.
 */
class MonthlyPrayerAdapter(
    private val context: Context,
    private val prayerTimes: List<PrayerTime>,
    private val isHijri: Boolean,
    private val timeZone: DateTimeZone = DateTimeZone.getDefault()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once with the zone and shared by every bind.
     */
    private val dateFormatter = DateTimeFormat.forPattern("d MMMM YYYY").withZone(timeZone)
    private val dayFormatter = DateTimeFormat.forPattern("EEEE").withZone(timeZone)
    private val timeFormatter = DateTimeFormat.forPattern("HH:mm").withZone(timeZone)

    override fun getItemCount() = prayerTimes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return MonthlyViewHolder(layoutInflater, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as MonthlyViewHolder) {

            // Even positions (0, 2, 4, ...) get the gray, and odd ones clear it.
            if (position % 2 == 0) itemView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.clrLightGray
                )
            )
            // A recycled holder may carry the gray of an even row.
            else itemView.background = null

            val prayerTime: PrayerTime = prayerTimes[position]

            // Both the date and the weekday name come from gregorianDate.
            if (!isHijri) {
                dateView.text = dateFormatter.print(DateTime(prayerTime.gregorianDate))
                dayView.text = dayFormatter.print(DateTime(prayerTime.gregorianDate))
            } else {
                /* day.month.year, the month as a 1-based index */
                val dateHijri: List<String> =
                    prayerTime.hijriDateShortStr!!.split(".")
                // A month part of "9" selects index 8. The TR array is used only for
                // LanguageEnum.TR, and the EN array for any other language.
                val monthTitle =
                if (BaseActivity.currentLanguage == LanguageEnum.TR) {
                        context.resources.getStringArray(R.array.HijriMonthsTR)[dateHijri[1]
                            .toInt() - 1]
                    } else {
                        context.resources.getStringArray(R.array.HijriMonthsEN)[dateHijri[1]
                            .toInt() - 1]
                    }
                // The day goes through toInt, so "05" prints as 5, while the year part is printed
                // unchanged.
                dateView.text = String.format(
                    "%d %s %s",
                    dateHijri[0].toInt(),
                    monthTitle,
                    dateHijri[2]
                )
            }

            // Printed in the place's zone (the formatters carry it), as in WeeklyPrayerAdapter.
            fajrView.text = timeFormatter.print(DateTime(prayerTime.fajrTime))
            sunView.text = timeFormatter.print(DateTime(prayerTime.sunTime))
            dhuhrView.text = timeFormatter.print(DateTime(prayerTime.dhuhrTime))
            asrView.text = timeFormatter.print(DateTime(prayerTime.asrTime))
            maghribView.text = timeFormatter.print(DateTime(prayerTime.maghribTime))
            ishaView.text = timeFormatter.print(DateTime(prayerTime.ishaTime))
        }
    }

    /**
     * Inner class; each holder looks up its eight views once when it is created, so binds only set
     * their text.
     */
    inner class MonthlyViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.item_monthly_prayer_time, parent, false)) {

        val dateView: AppCompatTextView = itemView.findViewById(R.id.itemMonthlyTvDate)
        val dayView: AppCompatTextView = itemView.findViewById(R.id.itemMonthlyTvDay)
        val fajrView: AppCompatTextView = itemView.findViewById(R.id.itemMonthlyTvFajr)
        val sunView: AppCompatTextView = itemView.findViewById(R.id.itemMonthlyTvSun)
        val dhuhrView: AppCompatTextView = itemView.findViewById(R.id.itemMonthlyTvDhuhr)
        val asrView: AppCompatTextView = itemView.findViewById(R.id.itemMonthlyTvAsr)
        val maghribView: AppCompatTextView = itemView.findViewById(R.id.itemMonthlyTvMaghrib)
        val ishaView: AppCompatTextView = itemView.findViewById(R.id.itemMonthlyTvIsha)
    }
}
