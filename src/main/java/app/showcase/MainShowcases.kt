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
            val bubbleShowCaseBuilder = BubbleShowCaseBuilder(activity)

            bubbleShowCaseBuilder.showOnce("MONTHLY_PRAYER_TIMES")
            bubbleShowCaseBuilder.title(activity.baseContext.getString(R.string.monthly_prayer_times))
            bubbleShowCaseBuilder.description(activity.baseContext.getString(R.string.showcase_monthly_description))
            bubbleShowCaseBuilder.arrowPosition(arrowPosition)
            bubbleShowCaseBuilder.backgroundColor(ContextCompat.getColor(activity.baseContext, R.color.clrPrayerTimeIcon))
            bubbleShowCaseBuilder.textColor(ContextCompat.getColor(activity.baseContext, R.color.clrStandartText))
            bubbleShowCaseBuilder.titleTextSize(16)
            bubbleShowCaseBuilder.descriptionTextSize(14)
            bubbleShowCaseBuilder.image(activity.baseContext.getDrawable(R.drawable.ic_calendar_primary)!!)
            bubbleShowCaseBuilder.closeActionImage(activity.baseContext.getDrawable(R.drawable.ic_my_close))
            bubbleShowCaseBuilder.listener(LocationShowcaseListener(activity))

            val targetView = activity.findViewById<AppCompatTextView>(R.id.mainTvLocationDate)
            bubbleShowCaseBuilder.targetView(targetView)

            queue.addShowCase(bubbleShowCaseBuilder)
        }

        // Showcase for monthly hijri prayer times
        if (sharedPref.getString("MONTHLY_HIJRI_PRAYER_TIMES", "").equals("")) {
            val bubbleShowCaseBuilder1 = BubbleShowCaseBuilder(activity)

            bubbleShowCaseBuilder1.showOnce("MONTHLY_HIJRI_PRAYER_TIMES")
            bubbleShowCaseBuilder1.title(activity.baseContext.getString(R.string.monthly_hijri_prayer_times))
            bubbleShowCaseBuilder1.description(activity.baseContext.getString(R.string.showcase_monthly_hijri_description))
            bubbleShowCaseBuilder1.arrowPosition(arrowPosition)
            bubbleShowCaseBuilder1.backgroundColor(ContextCompat.getColor(activity.baseContext, R.color.clrPrayerTimeIcon))
            bubbleShowCaseBuilder1.textColor(ContextCompat.getColor(activity.baseContext, R.color.clrStandartText))
            bubbleShowCaseBuilder1.titleTextSize(16)
            bubbleShowCaseBuilder1.descriptionTextSize(14)
            bubbleShowCaseBuilder1.image(activity.baseContext.getDrawable(R.drawable.ic_calendar_primary)!!)
            bubbleShowCaseBuilder1.closeActionImage(activity.baseContext.getDrawable(R.drawable.ic_my_close))
            bubbleShowCaseBuilder1.listener(HijriLocationShowcaseListener(activity))

            val targetView1 = activity.findViewById<AppCompatTextView>(R.id.mainTvLocationHijriDate)
            bubbleShowCaseBuilder1.targetView(targetView1)

            queue.addShowCase(bubbleShowCaseBuilder1)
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

            val bubbleShowCaseBuilder2 = BubbleShowCaseBuilder(activity)

            bubbleShowCaseBuilder2.title(activity.baseContext.getString(R.string.alarms))
            bubbleShowCaseBuilder2.description(activity.baseContext.getString(R.string.showcase_set_alarm))
            bubbleShowCaseBuilder2.arrowPosition(arrowPosition)
            bubbleShowCaseBuilder2.backgroundColor(ContextCompat.getColor(activity.baseContext, R.color.clrPrayerTimeIcon))
            bubbleShowCaseBuilder2.textColor(ContextCompat.getColor(activity.baseContext, R.color.clrStandartText))
            bubbleShowCaseBuilder2.titleTextSize(16)
            bubbleShowCaseBuilder2.descriptionTextSize(14)
            bubbleShowCaseBuilder2.image(activity.baseContext.getDrawable(R.drawable.ic_alarm_mosque_primary)!!)
            bubbleShowCaseBuilder2.listener(AlarmShowcaseListener(activity, prayerTimeEnum))
            bubbleShowCaseBuilder2.targetView(targetView)

            // Only when showSetAlarmShowcase is true does this showcase get the ALARMS key and
            // join the queue. Otherwise show() is called on the builder and it is never queued.
            if (showSetAlarmShowcase) {
                bubbleShowCaseBuilder2.showOnce("ALARMS")
                queue.addShowCase(bubbleShowCaseBuilder2)
            } else {
                bubbleShowCaseBuilder2.show()
            }
        }

        // This runs even when nothing was added to the queue.
        queue.show()
    }
}
