package alarmsettings.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.FragmentActivity
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.AppHost.texts
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTypeEnum

@RunWith(RobolectricTestRunner::class)
class SetAlarmBottomSheetTest {

    @Before
    fun setUp() {
        AlarmFixture.freshDatabase()
        AlarmFixture.skipFirstRun()
        AlarmFixture.boot()
    }

    private fun sheet(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<SetAlarmBottomSheet>().firstOrNull()

    /**
     * The sheet as MainActivity opens it for a prayer row (newInstance with the location, today's
     * times and the prayer), on a plain activity: the main screen's rows belong to another job.
     */
    private fun open(saved: AlarmFixture.Saved, prayer: PrayerTimeEnum): FragmentActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        SetAlarmBottomSheet.newInstance(saved.location, saved.day(), prayer.ordinal).show(host.supportFragmentManager, null)
        settle { sheet(host)?.view != null }
        return host
    }

    private fun click(sheet: SetAlarmBottomSheet, id: Int) {
        sheet.requireView().findViewById<View>(id).performClick()
        settle()
    }

    /** Job 9: Dhuhr sheet; adhan on time and before, +5 min, save → both alarms set. */
    @Test
    fun prayerRowOpensSheetAndSavingSchedulesThatPrayersAlarms() {
        AlarmFixture.settings()
        val saved = AlarmFixture.save(40.9903, 29.0290, "Kadikoy")
        val main = open(saved, PrayerTimeEnum.DHUHR)
        val sheet = sheet(main)!!
        settle { texts(sheet.view).contains("Kadikoy") }
        val shown = texts(sheet.view)
        println("sheet: $shown")
        val dhuhr = saved.day().dhuhrTime!!.withZone(saved.zone)
        assertTrue(shown.toString(), shown.contains(dhuhr.toString("HH:mm")))

        click(sheet, R.id.setAlarmBtnOnTimeAdhan)
        click(sheet, R.id.setAlarmBtnBeforeTimeAdhan)
        click(sheet, R.id.setAlarmBtnBeforeTimePlus)
        assertTrue(texts(sheet.view).toString(), texts(sheet.view).contains(dhuhr.minusMinutes(35).toString("HH:mm")))
        click(sheet, R.id.setAlarmBtnSave)
        settle { sheet(main) == null && AlarmFixture.prayerAlarms().size == 2 }

        val stored = AppHost.background { NVDatabase.getInstance().alarmSettingsDao().getAlarmSettingsByLid(saved.lid).blockingGet() }
        assertEquals(AlarmTypeEnum.ADHAN, stored.dhuhrAlarmTypeEnumOnTime)
        assertEquals(AlarmTypeEnum.ADHAN, stored.dhuhrAlarmTypeEnumBeforeTime)
        assertEquals(35, stored.dhuhrMinBeforeTime)
        assertEquals(AlarmTypeEnum.MUTED, stored.fajrAlarmTypeEnumOnTime)

        val alarms = AlarmFixture.prayerAlarms()
        val onTime = if (dhuhr.isAfterNow) dhuhr else saved.day(1).dhuhrTime!!
        val before = if (dhuhr.minusMinutes(35).isAfterNow) dhuhr.minusMinutes(35) else saved.day(1).dhuhrTime!!.minusMinutes(35)
        assertEquals(setOf(saved.lid * 100 + 20, saved.lid * 100 + 21), alarms.keys)
        assertEquals(onTime.millis, alarms[saved.lid * 100 + 20]!!.triggerAtTime)
        assertEquals(before.millis, alarms[saved.lid * 100 + 21]!!.triggerAtTime)
    }
}
