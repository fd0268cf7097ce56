package app.showcase

import com.elconfidencial.bubbleshowcase.BubbleShowCase
import app.prayertimes.fragments.MonthlyPrayerTimesSheet
import r.a.a.e
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity

/**
 * Opens the monthly sheet with true as the third argument, unlike LocationShowcaseListener, which
 * passes false. d only calls a() on the showcase, and b does nothing.
 */
class HijriLocationShowcaseListener(val activity: MainActivity) : e {
    override fun c(bubbleShowCase: BubbleShowCase) {
        // Throws if the location, its remoteLocationID or its district is null. dateFragment is
        // nulled right after show(), so it is not retained.
        activity.dateFragment = MonthlyPrayerTimesSheet.newInstance(activity.getSelectedLocation().location!!.remoteLocationID!!, activity.getSelectedLocation().location!!.district!!, true)
        activity.dateFragment!!.show(activity.supportFragmentManager, activity.dateFragment!!.tag)
        activity.dateFragment = null
    }

    override fun a(bubbleShowCase: BubbleShowCase) {
        bubbleShowCase.a()
        activity.dateFragment = MonthlyPrayerTimesSheet.newInstance(activity.getSelectedLocation().location!!.remoteLocationID!!, activity.getSelectedLocation().location!!.district!!, true)
        activity.dateFragment!!.show(activity.supportFragmentManager, activity.dateFragment!!.tag)
        activity.dateFragment = null
    }

    override fun b(bubbleShowCase: BubbleShowCase) {
    }

    override fun d(bubbleShowCase: BubbleShowCase) {
        bubbleShowCase.a()
    }
}
