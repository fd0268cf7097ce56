/*
 * Opens the monthly prayer-times sheet for the activity's selected location, passing false as the
 * third argument. The close-image and background paths build the sheet, keep it in
 * activity.monthlyPrayerTimesSheet only long enough to call show(), then clear that field. The
 * background path dismisses the showcase first. A target click only dismisses, and a bubble click
 * does nothing.
 */
package app.showcase

import com.elconfidencial.bubbleshowcase.BubbleShowCase
import app.prayertimes.fragments.MonthlyPrayerTimesSheet
import com.elconfidencial.bubbleshowcase.BubbleShowCaseListener
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity

class LocationShowcaseListener(val activity: MainActivity) : BubbleShowCaseListener {
    override fun onCloseActionImageClick(bubbleShowCase: BubbleShowCase) {
        // Requires a non-null location, remoteLocationID and district. monthlyPrayerTimesSheet holds the
        // sheet only until show() has been called.
        activity.monthlyPrayerTimesSheet = MonthlyPrayerTimesSheet.newInstance(activity.selectedLocation.location!!.id!!.toInt(), activity.selectedLocation.location!!.district!!, false, activity.selectedLocation.location!!.timeZone)
        // The tag is read from the sheet itself before the field is cleared on the next line.
        activity.monthlyPrayerTimesSheet!!.show(activity.supportFragmentManager, activity.monthlyPrayerTimesSheet!!.tag)
        activity.monthlyPrayerTimesSheet = null
    }

    override fun onBackgroundDimClick(bubbleShowCase: BubbleShowCase) {
        // dismiss() runs on the showcase before the sheet opens, as it does in onTargetClick.
        bubbleShowCase.dismiss()
        activity.monthlyPrayerTimesSheet = MonthlyPrayerTimesSheet.newInstance(activity.selectedLocation.location!!.id!!.toInt(), activity.selectedLocation.location!!.district!!, false, activity.selectedLocation.location!!.timeZone)
        activity.monthlyPrayerTimesSheet!!.show(activity.supportFragmentManager, activity.monthlyPrayerTimesSheet!!.tag)
        activity.monthlyPrayerTimesSheet = null
    }

    override fun onBubbleClick(bubbleShowCase: BubbleShowCase) {
    }

    /**
     * Unlike the background path, this closes the showcase without opening the sheet.
     */
    override fun onTargetClick(bubbleShowCase: BubbleShowCase) {
        bubbleShowCase.dismiss()
    }
}
