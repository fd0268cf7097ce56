package app.showcase

import android.content.Context
import android.content.SharedPreferences
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.elconfidencial.bubbleshowcase.BubbleShowCase
import app.prayer.calc.getCurrentPrayer
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder
import com.elconfidencial.bubbleshowcase.BubbleShowCaseSequence
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum

/**
 * Queues up to three showcases and starts them with show(). Each call starts a new queue on the
 * object.
 */
object MainShowcases {
    var queue = BubbleShowCaseSequence()
    lateinit var sharedPref: SharedPreferences

    fun showShowcases(activity: MainActivity, showSetAlarmShowcase: Boolean) {
        val arrowPosition = BubbleShowCase.ArrowPosition.TOP
        // A new queue per call: bubbles queued for an earlier (e.g. recreated) screen stay out of it.
        queue = BubbleShowCaseSequence()
        // This is reassigned on every call, and the showcase keys below are read from this file.
        sharedPref = activity.baseContext.getSharedPreferences("BubbleShowCasePrefs", Context.MODE_PRIVATE)

        // Showcase for monthly prayer times
        if (sharedPref.getString("MONTHLY_PRAYER_TIMES", "").equals("")) {
            // A showcase is queued only while its key is absent or empty (the default is ""). The
            // same key is passed to showOnce(), so the check and the stored key must stay identical.
            val monthlyShowcaseBuilder = BubbleShowCaseBuilder(activity)

            monthlyShowcaseBuilder.showOnce("MONTHLY_PRAYER_TIMES")
            monthlyShowcaseBuilder.title(activity.baseContext.getString(R.string.monthly_prayer_times))
            monthlyShowcaseBuilder.description(activity.baseContext.getString(R.string.showcase_monthly_description))
            monthlyShowcaseBuilder.arrowPosition(arrowPosition)
            monthlyShowcaseBuilder.backgroundColor(ContextCompat.getColor(activity.baseContext, R.color.clrPrayerTimeIcon))
            monthlyShowcaseBuilder.textColor(ContextCompat.getColor(activity.baseContext, R.color.clrStandartText))
            monthlyShowcaseBuilder.titleTextSize(16)
            monthlyShowcaseBuilder.descriptionTextSize(14)
            monthlyShowcaseBuilder.image(activity.baseContext.getDrawable(R.drawable.ic_calendar_primary)!!)
            monthlyShowcaseBuilder.closeActionImage(activity.baseContext.getDrawable(R.drawable.ic_my_close))
            monthlyShowcaseBuilder.listener(LocationShowcaseListener(activity))

            val targetView = activity.findViewById<AppCompatTextView>(R.id.mainTvLocationDate)
            monthlyShowcaseBuilder.targetView(targetView)

            queue.addShowCase(monthlyShowcaseBuilder)
        }

        // Showcase for monthly hijri prayer times
        if (sharedPref.getString("MONTHLY_HIJRI_PRAYER_TIMES", "").equals("")) {
            val hijriShowcaseBuilder = BubbleShowCaseBuilder(activity)

            hijriShowcaseBuilder.showOnce("MONTHLY_HIJRI_PRAYER_TIMES")
            hijriShowcaseBuilder.title(activity.baseContext.getString(R.string.monthly_hijri_prayer_times))
            hijriShowcaseBuilder.description(activity.baseContext.getString(R.string.showcase_monthly_hijri_description))
            hijriShowcaseBuilder.arrowPosition(arrowPosition)
            hijriShowcaseBuilder.backgroundColor(ContextCompat.getColor(activity.baseContext, R.color.clrPrayerTimeIcon))
            hijriShowcaseBuilder.textColor(ContextCompat.getColor(activity.baseContext, R.color.clrStandartText))
            hijriShowcaseBuilder.titleTextSize(16)
            hijriShowcaseBuilder.descriptionTextSize(14)
            hijriShowcaseBuilder.image(activity.baseContext.getDrawable(R.drawable.ic_calendar_primary)!!)
            hijriShowcaseBuilder.closeActionImage(activity.baseContext.getDrawable(R.drawable.ic_my_close))
            hijriShowcaseBuilder.listener(HijriLocationShowcaseListener(activity))

            val hijriTargetView = activity.findViewById<AppCompatTextView>(R.id.mainTvLocationHijriDate)
            hijriShowcaseBuilder.targetView(hijriTargetView)

            queue.addShowCase(hijriShowcaseBuilder)
        }

        // Showcase for setting an alarm on the current prayer time's row
        if (sharedPref.getString("ALARMS", "").equals("") || !showSetAlarmShowcase) {
            // When showSetAlarmShowcase is false, this block runs whatever ALARMS holds. A null
            // location, time zone or current-day prayer time throws here, before queue.show(), so
            // showcases already queued above do not start in this call.
            val currentDayPrayerTime = activity.selectedLocation.currentDayPrayerTime!!
            val location = activity.selectedLocation.location!!
            val currentPrayer = getCurrentPrayer(currentDayPrayerTime, location.timeZone!!)

            // This picks the row of the current prayer by ordinal; for example, ordinal 3 selects
            // clytAsr. Any ordinal outside 0..5 falls back to the Fajr row.
            val targetView: ViewGroup = when (currentPrayer.ordinal) {
                0 -> activity.findViewById<ConstraintLayout>(R.id.clytFajr)
                1 -> activity.findViewById<ConstraintLayout>(R.id.clytSun)
                2 -> activity.findViewById<ConstraintLayout>(R.id.clytDhuhr)
                3 -> activity.findViewById<ConstraintLayout>(R.id.clytAsr)
                4 -> activity.findViewById<ConstraintLayout>(R.id.clytMaghrib)
                5 -> activity.findViewById<ConstraintLayout>(R.id.clytIsha)
                else -> activity.findViewById<ConstraintLayout>(R.id.clytFajr)
            }

            // The enum is derived from the chosen row's id rather than from currentPrayer. This
            // keeps the highlighted row and the sheet the listener opens in agreement, including
            // the Fajr fallback.
            val prayerTimeEnum = when (targetView.id) {
                R.id.clytFajr -> PrayerTimeEnum.FAJR
                R.id.clytSun -> PrayerTimeEnum.SUN
                R.id.clytDhuhr -> PrayerTimeEnum.DHUHR
                R.id.clytAsr -> PrayerTimeEnum.ASR
                R.id.clytMaghrib -> PrayerTimeEnum.MAGHRIB
                R.id.clytIsha -> PrayerTimeEnum.ISHA
                else -> {
                    // This starts whatever was queued above before returning, matching the normal
                    // end of the method.
                    queue.show()
                    return
                }
            }

            val alarmShowcaseBuilder = BubbleShowCaseBuilder(activity)

            alarmShowcaseBuilder.title(activity.baseContext.getString(R.string.alarms))
            alarmShowcaseBuilder.description(activity.baseContext.getString(R.string.showcase_set_alarm))
            alarmShowcaseBuilder.arrowPosition(arrowPosition)
            alarmShowcaseBuilder.backgroundColor(ContextCompat.getColor(activity.baseContext, R.color.clrPrayerTimeIcon))
            alarmShowcaseBuilder.textColor(ContextCompat.getColor(activity.baseContext, R.color.clrStandartText))
            alarmShowcaseBuilder.titleTextSize(16)
            alarmShowcaseBuilder.descriptionTextSize(14)
            alarmShowcaseBuilder.image(activity.baseContext.getDrawable(R.drawable.ic_alarm_mosque_primary)!!)
            alarmShowcaseBuilder.listener(AlarmShowcaseListener(activity, prayerTimeEnum))
            alarmShowcaseBuilder.targetView(targetView)

            // Only when showSetAlarmShowcase is true does this showcase get the ALARMS key and
            // join the queue. Otherwise show() is called on the builder and it is never queued.
            if (showSetAlarmShowcase) {
                alarmShowcaseBuilder.showOnce("ALARMS")
                queue.addShowCase(alarmShowcaseBuilder)
            } else {
                alarmShowcaseBuilder.show()
            }
        }

        // This runs even when nothing was added to the queue.
        queue.show()
    }
}
