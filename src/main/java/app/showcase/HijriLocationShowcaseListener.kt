package app.showcase

import com.elconfidencial.bubbleshowcase.BubbleShowCase
import app.prayertimes.fragments.MonthlyPrayerTimesSheet
import com.elconfidencial.bubbleshowcase.BubbleShowCaseListener
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity

/**
 * Opens the monthly sheet with true as the third argument, unlike LocationShowcaseListener, which
 * passes false. onTargetClick only dismisses the showcase, and onBubbleClick does nothing.
 */
class HijriLocationShowcaseListener(val activity: MainActivity) : BubbleShowCaseListener {
    override fun onCloseActionImageClick(bubbleShowCase: BubbleShowCase) {
        // Throws if the location, its remoteLocationID or its district is null. monthlyPrayerTimesSheet is
        // nulled right after show(), so it is not retained.
        activity.monthlyPrayerTimesSheet = MonthlyPrayerTimesSheet.newInstance(activity.selectedLocation.location!!.id!!.toInt(), activity.selectedLocation.location!!.district!!, true, activity.selectedLocation.location!!.timeZone)
        activity.monthlyPrayerTimesSheet!!.show(activity.supportFragmentManager, activity.monthlyPrayerTimesSheet!!.tag)
        activity.monthlyPrayerTimesSheet = null
    }

    override fun onBackgroundDimClick(bubbleShowCase: BubbleShowCase) {
        bubbleShowCase.dismiss()
        activity.monthlyPrayerTimesSheet = MonthlyPrayerTimesSheet.newInstance(activity.selectedLocation.location!!.id!!.toInt(), activity.selectedLocation.location!!.district!!, true, activity.selectedLocation.location!!.timeZone)
        activity.monthlyPrayerTimesSheet!!.show(activity.supportFragmentManager, activity.monthlyPrayerTimesSheet!!.tag)
        activity.monthlyPrayerTimesSheet = null
    }

    override fun onBubbleClick(bubbleShowCase: BubbleShowCase) {
    }

    override fun onTargetClick(bubbleShowCase: BubbleShowCase) {
        bubbleShowCase.dismiss()
    }
}
