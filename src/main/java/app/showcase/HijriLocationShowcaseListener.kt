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
        // Throws if the location, its remoteLocationID or its district is null. dateFragment is
        // nulled right after show(), so it is not retained.
        activity.dateFragment = MonthlyPrayerTimesSheet.newInstance(activity.getSelectedLocation().location!!.id!!.toInt(), activity.getSelectedLocation().location!!.district!!, true, activity.getSelectedLocation().location!!.timeZone)
        activity.dateFragment!!.show(activity.supportFragmentManager, activity.dateFragment!!.tag)
        activity.dateFragment = null
    }

    override fun onBackgroundDimClick(bubbleShowCase: BubbleShowCase) {
        bubbleShowCase.dismiss()
        activity.dateFragment = MonthlyPrayerTimesSheet.newInstance(activity.getSelectedLocation().location!!.id!!.toInt(), activity.getSelectedLocation().location!!.district!!, true, activity.getSelectedLocation().location!!.timeZone)
        activity.dateFragment!!.show(activity.supportFragmentManager, activity.dateFragment!!.tag)
        activity.dateFragment = null
    }

    override fun onBubbleClick(bubbleShowCase: BubbleShowCase) {
    }

    override fun onTargetClick(bubbleShowCase: BubbleShowCase) {
        bubbleShowCase.dismiss()
    }
}
