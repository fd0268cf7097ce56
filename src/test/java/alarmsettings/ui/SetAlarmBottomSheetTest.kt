package alarmsettings.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.FragmentActivity
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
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
        AppHost.freshDatabase()
        AlarmFixture.skipFirstRun()
        AppHost.boot()
    }

    /** The locations saved here are not left to other tests (the database instance outlives a test). */
    @After
    fun tearDown() = AppHost.freshDatabase()

    private fun sheet(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<SetAlarmBottomSheet>().firstOrNull()

    /**
     * The sheet as MainActivity opens it for a prayer row (newInstance with the location, today's
     * times and the prayer), on a plain activity: the main screen's rows belong to another job.
     */
    private fun open(saved: AppHost.Saved, prayer: PrayerTimeEnum): FragmentActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        SetAlarmBottomSheet.newInstance(saved.location, saved.day(), prayer.ordinal).show(host.supportFragmentManager, null)
        // Open once the settings read has shown the place.
        settle { sheet(host)?.view != null && texts(sheet(host)!!.view).contains(saved.location.district) }
        return host
    }

    /** The sheet's buttons act on the main thread (only opening and saving read or write in the background). */
    private fun click(sheet: SetAlarmBottomSheet, id: Int) {
        sheet.requireView().findViewById<View>(id).performClick()
        AppHost.idle()
    }

    /** Dhuhr sheet; adhan on time and before, +5 min, save → both alarms set. */
    @Test
    fun prayerRowOpensSheetAndSavingSchedulesThatPrayersAlarms() {
        AlarmFixture.settings()
        val saved = AlarmFixture.save(40.9903, 29.0290, "Kadikoy")
        val main = open(saved, PrayerTimeEnum.DHUHR)
        val sheet = sheet(main)!!
        val shown = texts(sheet.view)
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

    /** Lead minutes stay within 5..60; a picked phone sound is previewed and, saved for all, rings at all six prayers. */
    @Test
    fun minuteBoundsPickedSoundPreviewAndSaveForAll() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AlarmFixture.settings()
        val saved = AlarmFixture.save(40.9903, 29.0290, "Kadikoy")
        val host = open(saved, PrayerTimeEnum.ASR)
        val sheet = sheet(host)!!
        val minutes = { sheet.requireView().findViewById<TextView>(R.id.setAlarmTvBeforeTimeMinutes).text.toString() }
        repeat(6) { click(sheet, R.id.setAlarmBtnBeforeTimeMinus) }
        assertEquals("5 min", minutes())
        repeat(12) { click(sheet, R.id.setAlarmBtnBeforeTimePlus) }
        assertEquals("60 min", minutes())

        // Phone sound: the system's alarm-sound picker, its answer kept for the slot.
        click(sheet, R.id.setAlarmBtnOnTimePhone)
        click(sheet, R.id.setAlarmTvOnTimeSelectSoundBtn)
        val picker = shadowOf(host).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        val picked = Uri.parse("content://media/internal/audio/media/7")
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked))
        AppHost.idle()

        // Preview plays it and a second tap stops it.
        click(sheet, R.id.setAlarmBtnOnTimePlay)
        assertTrue(sheet.soundPlayer.isPlaying)
        click(sheet, R.id.setAlarmBtnOnTimePlay)
        assertFalse(sheet.soundPlayer.isPlaying)

        click(sheet, R.id.setAlarmBtnBeforeTimeAdhan)
        sheet.requireView().findViewById<AppCompatCheckBox>(R.id.setAlarmCbSaveAll).isChecked = true
        click(sheet, R.id.setAlarmBtnSave)
        settle { AlarmFixture.prayerAlarms().size == 12 }

        val stored = AppHost.background { NVDatabase.getInstance().alarmSettingsDao().getAlarmSettingsByLid(saved.lid).blockingGet() }
        assertEquals(AlarmTypeEnum.PHONE, stored.fajrAlarmTypeEnumOnTime)
        assertEquals(picked.toString(), stored.ishaSoundPathOnTime)
        assertEquals(60, stored.sunMinBeforeTime)
        val alarms = AlarmFixture.prayerAlarms()
        assertEquals(12, alarms.size)
        assertEquals(picked.toString(), shadowOf(alarms[saved.lid * 100 + 0]!!.operation).savedIntent.getStringExtra("sound_path_on_time"))
        val fajr = saved.day().fajrTime!!.minusMinutes(60)
        val before = if (fajr.isAfterNow) fajr else saved.day(1).fajrTime!!.minusMinutes(60)
        assertEquals(before.millis, alarms[saved.lid * 100 + 1]!!.triggerAtTime)
    }

    /** No default alarm sound on the device: previewing the phone sound plays nothing and the sheet stays. */
    @Test
    fun phoneSoundPreviewWithNoDefaultAlarmSound() {
        AlarmFixture.settings()
        val saved = AlarmFixture.save(40.9903, 29.0290, "Kadikoy")
        val host = open(saved, PrayerTimeEnum.ASR)
        val sheet = sheet(host)!!
        assertEquals(null, sheet.ringtone)
        click(sheet, R.id.setAlarmBtnOnTimePhone)
        click(sheet, R.id.setAlarmBtnOnTimePlay)
        assertFalse(sheet.soundPlayer.isPlaying)
        assertTrue(sheet.isAdded)
    }
}
