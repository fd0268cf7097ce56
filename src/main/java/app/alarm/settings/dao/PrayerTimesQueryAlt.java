/*
 * Turns each row of a prayer-time query into a PrayerTime and collects them in cursor order,
 * reading through the prayer-time DAO's database. Fifteen column positions are resolved by name
 * before iteration. For each row, the ids become nullable Integers, ten long columns are converted
 * by the DAO's converter, and three columns are copied as text. The cursor is closed in a finally
 * block, and the query is released only on finalization.
 */
package app.alarm.settings.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.PrayerTime;

public class PrayerTimesQueryAlt implements Callable<List<PrayerTime>> {
    public final PrayerTimeDaoImpl prayerTimeDao;

    public final RoomSQLiteQuery query;

    public PrayerTimesQueryAlt(PrayerTimeDaoImpl prayerTimeDaoImpl, RoomSQLiteQuery query) {
        this.prayerTimeDao = prayerTimeDaoImpl;
        this.query = query;
    }

    @Override
    public List<PrayerTime> call() throws Exception {
        Cursor cursor = DBUtil.query(this.prayerTimeDao.database, this.query, false, null);
        try {
            // If the query omits any of these columns, getColumnIndexOrThrow throws at once and no
            // rows are mapped, so the SELECT must return all fifteen.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int lidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lid");
            int fajrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fajr");
            int sunIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sun");
            int dhuhrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dhuhr");
            int asrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "asr");
            int maghribIndex = CursorUtil.getColumnIndexOrThrow(cursor, "maghrib");
            int ishaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isha");
            int sunriseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sunrise");
            int sunsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sunset");
            int qiblaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qibla");
            int gregorianDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gregorian_date");
            int hijriLongIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hijri_long");
            int hijriShortIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hijri_short");
            int moonPositionBgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "moon_position_bg");
            // Capacity comes from the row count; with zero rows the while loop never runs and the
            // empty list is returned.
            ArrayList prayerTimes = new ArrayList(cursor.getCount());
            // The cursor begins before the first row, so moveToNext visits every row once and
            // returns false after the last.
            while (cursor.moveToNext()) {
                PrayerTime prayerTime = new PrayerTime();
                // A NULL id or lid becomes null instead of 0 because isNull is tested first.
                prayerTime.setId(cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex)));
                prayerTime.setLid(cursor.isNull(lidIndex) ? null : Integer.valueOf(cursor.getInt(lidIndex)));
                // Each time column is read as a Long, or null for SQL NULL, and then goes through
                // converter.longToDateTime, which receives the null too.
                prayerTime.setFajrTime(this.prayerTimeDao.converter.longToDateTime(cursor.isNull(fajrIndex) ? null : Long.valueOf(cursor.getLong(fajrIndex))));
                prayerTime.setSunTime(this.prayerTimeDao.converter.longToDateTime(cursor.isNull(sunIndex) ? null : Long.valueOf(cursor.getLong(sunIndex))));
                prayerTime.setDhuhrTime(this.prayerTimeDao.converter.longToDateTime(cursor.isNull(dhuhrIndex) ? null : Long.valueOf(cursor.getLong(dhuhrIndex))));
                prayerTime.setAsrTime(this.prayerTimeDao.converter.longToDateTime(cursor.isNull(asrIndex) ? null : Long.valueOf(cursor.getLong(asrIndex))));
                prayerTime.setMaghribTime(this.prayerTimeDao.converter.longToDateTime(cursor.isNull(maghribIndex) ? null : Long.valueOf(cursor.getLong(maghribIndex))));
                prayerTime.setIshaTime(this.prayerTimeDao.converter.longToDateTime(cursor.isNull(ishaIndex) ? null : Long.valueOf(cursor.getLong(ishaIndex))));
                prayerTime.setSunriseTime(this.prayerTimeDao.converter.longToDateTime(cursor.isNull(sunriseIndex) ? null : Long.valueOf(cursor.getLong(sunriseIndex))));
                prayerTime.setSunsetTime(this.prayerTimeDao.converter.longToDateTime(cursor.isNull(sunsetIndex) ? null : Long.valueOf(cursor.getLong(sunsetIndex))));
                prayerTime.setQiblaTime(this.prayerTimeDao.converter.longToDateTime(cursor.isNull(qiblaIndex) ? null : Long.valueOf(cursor.getLong(qiblaIndex))));
                // gregorian_date is stored as a long like the prayer times and is converted the
                // same way.
                prayerTime.setGregorianDate(this.prayerTimeDao.converter.longToDateTime(cursor.isNull(gregorianDateIndex) ? null : Long.valueOf(cursor.getLong(gregorianDateIndex))));
                // The text columns use getString with no null test; a NULL column gives null.
                prayerTime.setHijriDateStr(cursor.getString(hijriLongIndex));
                prayerTime.setHijriDateShortStr(cursor.getString(hijriShortIndex));
                prayerTime.setMoonPositionBg(cursor.getString(moonPositionBgIndex));
                // Each PrayerTime is a fresh object, so list entries never share state.
                prayerTimes.add(prayerTime);
            }
            return prayerTimes;
        } finally {
            // This close also runs when a conversion throws, so a failed row never leaves the
            // cursor open.
            cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected.
    @Override
    public void finalize() {
        query.release();
    }
}
