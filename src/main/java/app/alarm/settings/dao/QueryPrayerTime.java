/*
 * Runs one bound prayer_times query, maps only its first row into a PrayerTime, and returns null
 * when the query finds no row. It reads the same fifteen columns as QueryAllPrayerTimes, with the
 * same null handling and the same converter from the dao, but stops after one row instead of
 * looping. Because the Callable is raw, callers receive an Object and must cast it. As in the list
 * reader, the cursor is closed on every path, and the query is released when the callable is
 * finalized.
 */
package app.alarm.settings.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.PrayerTime;

@SuppressWarnings("unchecked")
public class QueryPrayerTime implements Callable {
    public final PrayerTimeDaoImpl dao;
    public final RoomSQLiteQuery query;

    public QueryPrayerTime(PrayerTimeDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        // The live cursor is read directly, with no copy and no cancellation signal.
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            // Column indexes are resolved before the cursor is moved, so a missing column throws
            // IllegalArgumentException even when the result has no rows.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfLid = CursorUtil.getColumnIndexOrThrow(cursor, "lid");
            final int _cursorIndexOfFajrTime = CursorUtil.getColumnIndexOrThrow(cursor, "fajr");
            final int _cursorIndexOfSunTime = CursorUtil.getColumnIndexOrThrow(cursor, "sun");
            final int _cursorIndexOfDhuhrTime = CursorUtil.getColumnIndexOrThrow(cursor, "dhuhr");
            final int _cursorIndexOfAsrTime = CursorUtil.getColumnIndexOrThrow(cursor, "asr");
            final int _cursorIndexOfMaghribTime = CursorUtil.getColumnIndexOrThrow(cursor, "maghrib");
            final int _cursorIndexOfIshaTime = CursorUtil.getColumnIndexOrThrow(cursor, "isha");
            final int _cursorIndexOfSunriseTime = CursorUtil.getColumnIndexOrThrow(cursor, "sunrise");
            final int _cursorIndexOfSunsetTime = CursorUtil.getColumnIndexOrThrow(cursor, "sunset");
            final int _cursorIndexOfQiblaTime = CursorUtil.getColumnIndexOrThrow(cursor, "qibla");
            final int _cursorIndexOfGregorianDate = CursorUtil.getColumnIndexOrThrow(cursor, "gregorian_date");
            final int _cursorIndexOfHijriDateStr = CursorUtil.getColumnIndexOrThrow(cursor, "hijri_long");
            final int _cursorIndexOfHijriDateShortStr = CursorUtil.getColumnIndexOrThrow(cursor, "hijri_short");
            final int _cursorIndexOfMoonPositionBg = CursorUtil.getColumnIndexOrThrow(cursor, "moon_position_bg");
            final PrayerTime _result;
            // moveToFirst returns false for an empty result, which selects the null branch. When
            // several rows match, only the first is read, so which row comes back depends on the
            // order the query itself produces.
            if (cursor.moveToFirst()) {
                _result = new PrayerTime();
                // Id and lid are checked with isNull before getInt, so a NULL column stays null
                // instead of being read as a number.
                final Integer _tmpId;
                if (cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = cursor.getInt(_cursorIndexOfId);
                }
                _result.setId(_tmpId);
                final Integer _tmpLid;
                if (cursor.isNull(_cursorIndexOfLid)) {
                    _tmpLid = null;
                } else {
                    _tmpLid = cursor.getInt(_cursorIndexOfLid);
                }
                _result.setLid(_tmpLid);
                // The ten time columns, fajr through gregorian_date, each take a NULL check, then
                // getLong, then longToDateTime on dao.converter, the same instance the adapters
                // use when they write these values.
                final Long _tmp;
                if (cursor.isNull(_cursorIndexOfFajrTime)) {
                    _tmp = null;
                } else {
                    _tmp = cursor.getLong(_cursorIndexOfFajrTime);
                }
                _result.setFajrTime(dao.converter.longToDateTime(_tmp));
                final Long _tmp_1;
                if (cursor.isNull(_cursorIndexOfSunTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = cursor.getLong(_cursorIndexOfSunTime);
                }
                _result.setSunTime(dao.converter.longToDateTime(_tmp_1));
                final Long _tmp_2;
                if (cursor.isNull(_cursorIndexOfDhuhrTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = cursor.getLong(_cursorIndexOfDhuhrTime);
                }
                _result.setDhuhrTime(dao.converter.longToDateTime(_tmp_2));
                final Long _tmp_3;
                if (cursor.isNull(_cursorIndexOfAsrTime)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = cursor.getLong(_cursorIndexOfAsrTime);
                }
                _result.setAsrTime(dao.converter.longToDateTime(_tmp_3));
                final Long _tmp_4;
                if (cursor.isNull(_cursorIndexOfMaghribTime)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = cursor.getLong(_cursorIndexOfMaghribTime);
                }
                _result.setMaghribTime(dao.converter.longToDateTime(_tmp_4));
                final Long _tmp_5;
                if (cursor.isNull(_cursorIndexOfIshaTime)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = cursor.getLong(_cursorIndexOfIshaTime);
                }
                _result.setIshaTime(dao.converter.longToDateTime(_tmp_5));
                final Long _tmp_6;
                if (cursor.isNull(_cursorIndexOfSunriseTime)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = cursor.getLong(_cursorIndexOfSunriseTime);
                }
                _result.setSunriseTime(dao.converter.longToDateTime(_tmp_6));
                final Long _tmp_7;
                if (cursor.isNull(_cursorIndexOfSunsetTime)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = cursor.getLong(_cursorIndexOfSunsetTime);
                }
                _result.setSunsetTime(dao.converter.longToDateTime(_tmp_7));
                final Long _tmp_8;
                if (cursor.isNull(_cursorIndexOfQiblaTime)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = cursor.getLong(_cursorIndexOfQiblaTime);
                }
                _result.setQiblaTime(dao.converter.longToDateTime(_tmp_8));
                final Long _tmp_9;
                if (cursor.isNull(_cursorIndexOfGregorianDate)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = cursor.getLong(_cursorIndexOfGregorianDate);
                }
                _result.setGregorianDate(dao.converter.longToDateTime(_tmp_9));
                // The three text columns rely on getString returning null for NULL, so they need
                // no separate check.
                final String _tmpHijriDateStr;
                _tmpHijriDateStr = cursor.getString(_cursorIndexOfHijriDateStr);
                _result.setHijriDateStr(_tmpHijriDateStr);
                final String _tmpHijriDateShortStr;
                _tmpHijriDateShortStr = cursor.getString(_cursorIndexOfHijriDateShortStr);
                _result.setHijriDateShortStr(_tmpHijriDateShortStr);
                final String _tmpMoonPositionBg;
                _tmpMoonPositionBg = cursor.getString(_cursorIndexOfMoonPositionBg);
                _result.setMoonPositionBg(_tmpMoonPositionBg);
            } else {
                // Null means no row matched. RxJava 2's Single.fromCallable turns a null return
                // into a NullPointerException error, so a caller must handle null itself.
                _result = null;
            }
            return _result;
        } finally {
            // Closing in finally also covers the null result and any exception thrown by a column
            // lookup.
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        // The query goes back to Room's pool only on finalization, so call may run any number of
        // times before then.
        query.release();
    }
}
