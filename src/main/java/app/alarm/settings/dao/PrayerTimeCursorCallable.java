/*
 * Runs a Room query against the DAO's database and turns the first result row, if there is one,
 * into a PrayerTime; an empty result gives null. Each column index is looked up by name once
 * before the row is read. Numeric time and date columns are read as nullable longs and passed
 * through the DAO's converter, and the three text columns are copied as read. The cursor is closed
 * before the call returns, and the query object is released only when this callable is finalized.
 */
package app.alarm.settings.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.PrayerTime;

public class PrayerTimeCursorCallable implements Callable {

  public final RoomSQLiteQuery query;

  public final PrayerTimeDaoImpl dao;

  public PrayerTimeCursorCallable(final PrayerTimeDaoImpl prayerTimeDaoImpl, final RoomSQLiteQuery query) {
    this.dao = prayerTimeDaoImpl;
    this.query = query;
  }

  public Object call() throws Exception {
    // The false argument means the cursor is not copied into memory, and the null means no
    // cancellation signal is passed.
    final Cursor cursor = DBUtil.query(this.dao.database, query, false, null);

    try {
      // getColumnIndexOrThrow throws if a column is absent, so a query missing any of these
      // fifteen columns fails before any row is read.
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
      PrayerTime prayerTime;
      // Only the first row is mapped; any further rows are ignored.
      if (cursor.moveToFirst()) {
        final PrayerTime result = prayerTime = new PrayerTime();
        // The isNull check is needed because getInt returns 0 for SQL NULL; boxing keeps a missing
        // id distinct from id 0.
        result.setId((cursor.isNull(idIndex)) ? null : cursor.getInt(idIndex));
        result.setLid((cursor.isNull(lidIndex)) ? null : cursor.getInt(lidIndex));
        // A NULL column reaches the converter as a null Long, not as 0.
        result.setFajrTime(dao.converter.longToDateTime((cursor.isNull(fajrIndex)) ? null : cursor.getLong(fajrIndex)));
        result.setSunTime(dao.converter.longToDateTime((cursor.isNull(sunIndex)) ? null : cursor.getLong(sunIndex)));
        result.setDhuhrTime(dao.converter.longToDateTime((cursor.isNull(dhuhrIndex)) ? null : cursor.getLong(dhuhrIndex)));
        result.setAsrTime(dao.converter.longToDateTime((cursor.isNull(asrIndex)) ? null : cursor.getLong(asrIndex)));
        result.setMaghribTime(dao.converter.longToDateTime((cursor.isNull(maghribIndex)) ? null : cursor.getLong(maghribIndex)));
        result.setIshaTime(dao.converter.longToDateTime((cursor.isNull(ishaIndex)) ? null : cursor.getLong(ishaIndex)));
        result.setSunriseTime(dao.converter.longToDateTime((cursor.isNull(sunriseIndex)) ? null : cursor.getLong(sunriseIndex)));
        result.setSunsetTime(dao.converter.longToDateTime((cursor.isNull(sunsetIndex)) ? null : cursor.getLong(sunsetIndex)));
        result.setQiblaTime(dao.converter.longToDateTime((cursor.isNull(qiblaIndex)) ? null : cursor.getLong(qiblaIndex)));
        result.setGregorianDate(dao.converter.longToDateTime((cursor.isNull(gregorianDateIndex)) ? null : cursor.getLong(gregorianDateIndex)));
        // The text columns are passed through as read, with no isNull guard.
        result.setHijriDateStr(cursor.getString(hijriLongIndex));
        result.setHijriDateShortStr(cursor.getString(hijriShortIndex));
        result.setMoonPositionBg(cursor.getString(moonPositionBgIndex));
      }
      else {
        prayerTime = null;
      }
      return prayerTime;
    }
    finally {
      // Closing in finally frees the cursor even when a column lookup or a setter throws.
      cursor.close();
    }
  }

  /**
   * Release waits for garbage collection, so the same query object can be run by repeated calls to
   * call().
   */
  public void finalize() {
    this.query.release();
  }
}
