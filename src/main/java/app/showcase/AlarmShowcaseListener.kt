package app.showcase

import alarmsettings.ui.SetAlarmBottomSheet
import com.elconfidencial.bubbleshowcase.BubbleShowCase
import com.elconfidencial.bubbleshowcase.BubbleShowCaseListener
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum

/**
 * Opens the set-alarm sheet on a close-image, background or bubble click; a target click does nothing. prayerTime.ordinal is passed as an
 * index, so reordering PrayerTimeEnum changes which prayer the sheet receives.
 */
class AlarmShowcaseListener(val activity: MainActivity, val prayerTime: PrayerTimeEnum) : BubbleShowCaseListener {
    override fun onCloseActionImageClick(bubbleShowCase: BubbleShowCase) {
        // Throws if the selected location or its current-day prayer time is null. The field is
        // cleared right after show(), so the activity does not keep the sheet past this call.
        activity.setAlarmBottomSheet = SetAlarmBottomSheet.newInstance(activity.selectedLocation.location!!, activity.selectedLocation.currentDayPrayerTime!!, prayerTime.ordinal)
        activity.setAlarmBottomSheet!!.show(activity.supportFragmentManager, activity.setAlarmBottomSheet!!.tag)
        activity.setAlarmBottomSheet = null
    }

    override fun onBackgroundDimClick(bubbleShowCase: BubbleShowCase) {
        // Only this path calls finishSequence() on the showcase before opening the sheet.
        bubbleShowCase.finishSequence()
        activity.setAlarmBottomSheet = SetAlarmBottomSheet.newInstance(activity.selectedLocation.location!!, activity.selectedLocation.currentDayPrayerTime!!, prayerTime.ordinal)
        activity.setAlarmBottomSheet!!.show(activity.supportFragmentManager, activity.setAlarmBottomSheet!!.tag)
        activity.setAlarmBottomSheet = null
    }

    override fun onBubbleClick(bubbleShowCase: BubbleShowCase) {
        activity.setAlarmBottomSheet = SetAlarmBottomSheet.newInstance(activity.selectedLocation.location!!, activity.selectedLocation.currentDayPrayerTime!!, prayerTime.ordinal)
        activity.setAlarmBottomSheet!!.show(activity.supportFragmentManager, activity.setAlarmBottomSheet!!.tag)
        activity.setAlarmBottomSheet = null
    }

    override fun onTargetClick(bubbleShowCase: BubbleShowCase) {
    }
}
