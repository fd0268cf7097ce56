/*
 * Runs one bound prayer_times query and turns each row of its cursor into a PrayerTime, in cursor
 * order. PrayerTimeDaoImpl passes in the query and wraps this callable in Single.fromCallable, so
 * call runs on subscription, and again on each new subscription against the same bound arguments.
 * The dao supplies both the database and the converter that turns stored longs back into time
 * values. The query object stays with this callable until the callable is finalized, and then it
 * goes back to Room's pool.
 */
package app.alarm.settings.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.PrayerTime;

@SuppressWarnings("unchecked")
public class QueryAllPrayerTimes implements Callable<List<PrayerTime>> {
    public final PrayerTimeDaoImpl dao;
    /**
     * Bound by the caller before it arrives; call only reads it, so repeated calls see the same
     * arguments.
     */
    public final RoomSQLiteQuery query;

    public QueryAllPrayerTimes(PrayerTimeDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<PrayerTime> call() throws Exception {
        // With maybeCopy false the live cursor is returned, and the null cancellation signal means
        // the query cannot be cancelled. The finally block closes the cursor whether mapping
        // succeeds or throws.
        Cursor _cursor = DBUtil.query(dao.database, query, false, null);
        try {
            // Column positions are looked up once, before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException when the result lacks a column, so a SELECT that leaves one
            // out fails here before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLid = CursorUtil.getColumnIndexOrThrow(_cursor, "lid");
            final int _cursorIndexOfFajrTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fajr");
            final int _cursorIndexOfSunTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sun");
            final int _cursorIndexOfDhuhrTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dhuhr");
            final int _cursorIndexOfAsrTime = CursorUtil.getColumnIndexOrThrow(_cursor, "asr");
            final int _cursorIndexOfMaghribTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maghrib");
            final int _cursorIndexOfIshaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "isha");
            final int _cursorIndexOfSunriseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sunrise");
            final int _cursorIndexOfSunsetTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sunset");
            final int _cursorIndexOfQiblaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "qibla");
            final int _cursorIndexOfGregorianDate = CursorUtil.getColumnIndexOrThrow(_cursor, "gregorian_date");
            final int _cursorIndexOfHijriDateStr = CursorUtil.getColumnIndexOrThrow(_cursor, "hijri_long");
            final int _cursorIndexOfHijriDateShortStr = CursorUtil.getColumnIndexOrThrow(_cursor, "hijri_short");
            final int _cursorIndexOfMoonPositionBg = CursorUtil.getColumnIndexOrThrow(_cursor, "moon_position_bg");
            // getCount sets the list's initial capacity, and an empty result gives an empty list,
            // not null.
            final List<PrayerTime> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PrayerTime _item;
                _item = new PrayerTime();
                // Numeric columns are checked with isNull first because getInt and getLong return
                // primitives and cannot report null, so a NULL id or lid stays null instead of
                // becoming a number.
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final Integer _tmpLid;
                if (_cursor.isNull(_cursorIndexOfLid)) {
                    _tmpLid = null;
                } else {
                    _tmpLid = _cursor.getInt(_cursorIndexOfLid);
                }
                _item.setLid(_tmpLid);
                // The ten time columns, fajr through gregorian_date, follow one pattern: read a
                // nullable Long, then pass it to longToDateTime on the dao's shared converter, so
                // a NULL column reaches the converter as null.
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfFajrTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfFajrTime);
                }
                _item.setFajrTime(dao.converter.longToDateTime(_tmp));
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfSunTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfSunTime);
                }
                _item.setSunTime(dao.converter.longToDateTime(_tmp_1));
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDhuhrTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDhuhrTime);
                }
                _item.setDhuhrTime(dao.converter.longToDateTime(_tmp_2));
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfAsrTime)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfAsrTime);
                }
                _item.setAsrTime(dao.converter.longToDateTime(_tmp_3));
                final Long _tmp_4;
                if (_cursor.isNull(_cursorIndexOfMaghribTime)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getLong(_cursorIndexOfMaghribTime);
                }
                _item.setMaghribTime(dao.converter.longToDateTime(_tmp_4));
                final Long _tmp_5;
                if (_cursor.isNull(_cursorIndexOfIshaTime)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getLong(_cursorIndexOfIshaTime);
                }
                _item.setIshaTime(dao.converter.longToDateTime(_tmp_5));
                final Long _tmp_6;
                if (_cursor.isNull(_cursorIndexOfSunriseTime)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getLong(_cursorIndexOfSunriseTime);
                }
                _item.setSunriseTime(dao.converter.longToDateTime(_tmp_6));
                final Long _tmp_7;
                if (_cursor.isNull(_cursorIndexOfSunsetTime)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getLong(_cursorIndexOfSunsetTime);
                }
                _item.setSunsetTime(dao.converter.longToDateTime(_tmp_7));
                final Long _tmp_8;
                if (_cursor.isNull(_cursorIndexOfQiblaTime)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getLong(_cursorIndexOfQiblaTime);
                }
                _item.setQiblaTime(dao.converter.longToDateTime(_tmp_8));
                final Long _tmp_9;
                if (_cursor.isNull(_cursorIndexOfGregorianDate)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = _cursor.getLong(_cursorIndexOfGregorianDate);
                }
                _item.setGregorianDate(dao.converter.longToDateTime(_tmp_9));
                // Text columns need no isNull check, since getString returns null for a NULL
                // value.
                final String _tmpHijriDateStr;
                _tmpHijriDateStr = _cursor.getString(_cursorIndexOfHijriDateStr);
                _item.setHijriDateStr(_tmpHijriDateStr);
                final String _tmpHijriDateShortStr;
                _tmpHijriDateShortStr = _cursor.getString(_cursorIndexOfHijriDateShortStr);
                _item.setHijriDateShortStr(_tmpHijriDateShortStr);
                final String _tmpMoonPositionBg;
                _tmpMoonPositionBg = _cursor.getString(_cursorIndexOfMoonPositionBg);
                _item.setMoonPositionBg(_tmpMoonPositionBg);
                _result.add(_item);
            }
            // The list is returned only after every row is mapped; an exception midway returns
            // nothing, and the cursor is still closed.
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        // Returns the query to Room's pool when this callable is garbage-collected, not after
        // call, so the bound query stays usable for every subscription until then.
        query.release();
    }
}
