/*
 * Round-trips a location through the database. The test stores a settings row, a location, two
 * days of times and an alarm row, then changes the alarm row. It reads everything back through
 * several DAO queries. Deleting the location must also remove its times and alarm row, but leave
 * the settings row. A second test expects a lookup of an absent id to fail.
 */
package tr.gov.elbedor.namazvaktim.database

import androidx.room.EmptyResultSetException
import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.AlarmSettingsInsertCallable
import app.alarm.settings.dao.AlarmSettingsUpdateCallable
import app.alarm.settings.dao.DeleteLocationsCallable
import app.alarm.settings.dao.InsertLocationCallable
import app.alarm.settings.dao.InsertPrayerTimes
import app.alarm.settings.dao.InsertUserSettingsCallable
import app.alarm.settings.dao.LocationByIdCallable
import app.alarm.settings.dao.PrayerTimesQuery
import io.reactivex.Completable
import io.reactivex.Single
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.futures.alarm.ui.utils.AlarmTypeEnum
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.futures.location.utils.VoiceEnum
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.UserSettings
import java.util.concurrent.Executors

/**
 * Writes and reads the app's real database through the DAOs and callables the jobs use. Room
 * refuses the main thread, so every database call runs on a background thread.
 */
@RunWith(RobolectricTestRunner::class)
class NVDatabaseTest {

    /**
     * Each call gets its own one-thread executor. get() blocks until the block ends and wraps any
     * throw in an ExecutionException, so an exception caught inside the block never reaches the
     * caller.
     */
    private fun <T> background(block: () -> T): T =
        Executors.newSingleThreadExecutor().let { e -> try { e.submit(block).get() } finally { e.shutdown() } }

    /**
     * Builds a time on a given day in the zone. For example, zone Istanbul with plusDays 1 and
     * hour 13 gives tomorrow at 13:00 Istanbul time.
     */
    private fun day(zone: DateTimeZone, plusDays: Int, hour: Int) =
        DateTime.now(zone).withTimeAtStartOfDay().plusDays(plusDays).withHourOfDay(hour)

    @Test
    fun locationWithTimesAlarmAndSettingsIsStoredReadAndDeletedWithItsRows() = background {
        // This confirms that Robolectric built the app's own Application class, which the database
        // instance is expected to rely on.
        assertTrue(RuntimeEnvironment.getApplication() is NVApp)
        val db = NVDatabase.getInstance()

        Completable.fromCallable(InsertUserSettingsCallable(db.userSettingsDao(), UserSettings(0, LanguageEnum.EN, VoiceEnum.DK))).blockingAwait()
        val settings = db.userSettingsDao().settings.blockingGet()
        assertEquals(LanguageEnum.EN, settings.defaultLanguage)
        assertEquals(VoiceEnum.DK, settings.voiceEnum)

        val location = MyLocation().apply {
            district = "Kadikoy"; city = "Istanbul"; country = "Turkey"; timeZone = "Europe/Istanbul"
            latitude = 40.99; longitude = 29.03; remoteLocationID = 9541
        }
        // The insert returns the generated id, which is copied into the object so the delete below
        // can match the row.
        val lid = Single.fromCallable(InsertLocationCallable(db.locationDao(), location)).blockingGet()
        location.id = lid
        val zone = DateTimeZone.forID("Europe/Istanbul")
        // Two rows are built, for today and tomorrow, with fixed hours. Their Hijri strings "Hijri
        // 0" and "Hijri 1" tell them apart when read back.
        val times = (0..1).map { d ->
            PrayerTime().apply {
                this.lid = lid.toInt()
                gregorianDate = day(zone, d, 0)
                fajrTime = day(zone, d, 5); sunTime = day(zone, d, 7); dhuhrTime = day(zone, d, 13)
                asrTime = day(zone, d, 16); maghribTime = day(zone, d, 19); ishaTime = day(zone, d, 20)
                hijriDateStr = "Hijri $d"
            }
        }
        Completable.fromCallable(InsertPrayerTimes(db.prayerTimeDao(), times)).blockingAwait()
        Completable.fromCallable(AlarmSettingsInsertCallable(db.alarmSettingsDao(), AlarmSettings(lid.toInt()))).blockingAwait()

        // Alarm types are stored as ordinals: ADHAN and PHONE must come back as they went in.
        val alarm = db.alarmSettingsDao().getAlarmSettingsByLid(lid.toInt()).blockingGet()
        alarm.fajrAlarmTypeEnumOnTime = AlarmTypeEnum.ADHAN
        alarm.asrAlarmTypeEnumOnTime = AlarmTypeEnum.PHONE
        alarm.maghribMinBeforeTime = 15
        // blockingGet waits until the update is written before the reads below run.
        Single.fromCallable(AlarmSettingsUpdateCallable(db.alarmSettingsDao(), alarm)).blockingGet()

        assertEquals(listOf("Kadikoy"), db.locationDao().getLocations().blockingGet().map { it.district })
        // getLatest returns the location together with its related times, so both stored days
        // appear.
        val latest = db.locationDao().getLatest().blockingGet()
        assertEquals(lid, latest.location!!.id)
        assertEquals(2, latest.prayerTimes!!.size)
        assertEquals(lid, db.locationDao().withLocation("Kadikoy", "Istanbul").blockingGet().location!!.id)

        val today = day(zone, 0, 0).millis
        // The range runs from the start of today to the start of tomorrow and returns both rows.
        // They are sorted because the query's order is not checked.
        val pair = db.prayerTimeDao().getCurrentAndTomorrowPrayerTimes(today, day(zone, 1, 0).millis, lid.toInt()).blockingGet()
        assertEquals(listOf("Hijri 0", "Hijri 1"), pair.map { it.hijriDateStr!! }.sorted())
        // Only today's row is returned for today's start, and its Dhuhr is 13:00 in Istanbul.
        assertEquals(day(zone, 0, 13).millis, db.prayerTimeDao().getPrayerTime(today, lid.toInt()).blockingGet().dhuhrTime!!.millis)

        val stored = db.locationDao().getLocationAlarmSettingsList().blockingGet().single().alarmSettings!!
        assertEquals(AlarmTypeEnum.ADHAN, stored.fajrAlarmTypeEnumOnTime)
        assertEquals(AlarmTypeEnum.PHONE, stored.asrAlarmTypeEnumOnTime)
        // Maghrib was not set above, so it must come back as MUTED, as stored by the insert.
        assertEquals(AlarmTypeEnum.MUTED, stored.maghribAlarmTypeEnumOnTime)
        assertEquals(15, stored.maghribMinBeforeTime)

        // Deleting the location deletes its prayer times and alarm row (foreign keys, cascade).
        assertEquals(1, Single.fromCallable(DeleteLocationsCallable(db.locationDao(), listOf(location))).blockingGet())
        // A raw query bound to the deleted lid at index 1 must now find no prayer times.
        val timesQuery = RoomSQLiteQuery.acquire("SELECT * FROM prayer_times WHERE lid = ?", 1).apply { bindLong(1, lid) }
        assertEquals(0, Single.fromCallable(PrayerTimesQuery(db.prayerTimeDao(), timesQuery)).blockingGet().size)
        assertNull(db.alarmSettingsDao().getAlarmSettingsByLid(lid.toInt()).blockingGet())
        assertNull(db.locationDao().getLatest().blockingGet())
        // The settings row belongs to no location, so the delete leaves it in place.
        assertEquals(LanguageEnum.EN, db.userSettingsDao().settings.blockingGet().defaultLanguage)
    }

    @Test
    fun locationByIdFailsWhenThereIsNoSuchLocation() = background {
        // The query looks up id 42; the test relies on no location with that id being present.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM locations WHERE id = ?", 1).apply { bindLong(1, 42) }
        try {
            // An empty result makes the Single throw EmptyResultSetException, which blockingGet
            // rethrows. The empty catch is the passing path, and fail is reached only if a row
            // came back.
            Single.fromCallable(LocationByIdCallable(NVDatabase.getInstance().locationDao(), query)).blockingGet()
            fail("a missing location must fail the Single")
        } catch (e: EmptyResultSetException) {
        }
    }
}
