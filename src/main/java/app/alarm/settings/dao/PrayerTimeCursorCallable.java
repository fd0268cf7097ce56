package app.alarm.settings.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.PrayerTime;

/**
 * Yields one PrayerTime built from the first row, or null when the query returns no rows.
 */
public class PrayerTimeCursorCallable implements Callable {

  public final d0.t.h query;

  public final PrayerTimeDaoImpl database;

  public PrayerTimeCursorCallable(final PrayerTimeDaoImpl prayerTimeDaoImpl, final d0.t.h h) {
    this.database = prayerTimeDaoImpl;
    this.query = h;
  }

  public Object call() throws Exception {
    final Cursor cursor = d0.t.m.b.a(this.database.database, query, false, null);

    try {
      // Column indexes are looked up by name once, before any row is read.
      int idIndex = d0.h.b.e.z(cursor, "id");
      int lidIndex = d0.h.b.e.z(cursor, "lid");
      int fajrIndex = d0.h.b.e.z(cursor, "fajr");
      int sunIndex = d0.h.b.e.z(cursor, "sun");
      int dhuhrIndex = d0.h.b.e.z(cursor, "dhuhr");
      int asrIndex = d0.h.b.e.z(cursor, "asr");
      int maghribIndex = d0.h.b.e.z(cursor, "maghrib");
      int ishaIndex = d0.h.b.e.z(cursor, "isha");
      int sunriseIndex = d0.h.b.e.z(cursor, "sunrise");
      int sunsetIndex = d0.h.b.e.z(cursor, "sunset");
      int qiblaIndex = d0.h.b.e.z(cursor, "qibla");
      int gregorianDateIndex = d0.h.b.e.z(cursor, "gregorian_date");
      int hijriLongIndex = d0.h.b.e.z(cursor, "hijri_long");
      int hijriShortIndex = d0.h.b.e.z(cursor, "hijri_short");
      int moonPositionBgIndex = d0.h.b.e.z(cursor, "moon_position_bg");
      PrayerTime prayerTime;
      // Only the first row is read; any further rows are ignored.
      if (cursor.moveToFirst()) {
        final PrayerTime result = prayerTime = new PrayerTime();
        // getInt and getLong cannot return null, so SQL NULL is checked first and kept as null
        // rather than read as 0.
        result.setId((cursor.isNull(idIndex)) ? null : cursor.getInt(idIndex));
        result.setLid((cursor.isNull(lidIndex)) ? null : cursor.getInt(lidIndex));
        // The converter receives null for NULL timestamp columns.
        result.setFajrTime(database.converter.fromTimestamp((cursor.isNull(fajrIndex)) ? null : cursor.getLong(fajrIndex)));
        result.setSunTime(database.converter.fromTimestamp((cursor.isNull(sunIndex)) ? null : cursor.getLong(sunIndex)));
        result.setDhuhrTime(database.converter.fromTimestamp((cursor.isNull(dhuhrIndex)) ? null : cursor.getLong(dhuhrIndex)));
        result.setAsrTime(database.converter.fromTimestamp((cursor.isNull(asrIndex)) ? null : cursor.getLong(asrIndex)));
        result.setMaghribTime(database.converter.fromTimestamp((cursor.isNull(maghribIndex)) ? null : cursor.getLong(maghribIndex)));
        result.setIshaTime(database.converter.fromTimestamp((cursor.isNull(ishaIndex)) ? null : cursor.getLong(ishaIndex)));
        result.setSunriseTime(database.converter.fromTimestamp((cursor.isNull(sunriseIndex)) ? null : cursor.getLong(sunriseIndex)));
        result.setSunsetTime(database.converter.fromTimestamp((cursor.isNull(sunsetIndex)) ? null : cursor.getLong(sunsetIndex)));
        result.setQiblaTime(database.converter.fromTimestamp((cursor.isNull(qiblaIndex)) ? null : cursor.getLong(qiblaIndex)));
        result.setGregorianDate(database.converter.fromTimestamp((cursor.isNull(gregorianDateIndex)) ? null : cursor.getLong(gregorianDateIndex)));
        // getString already returns null for NULL, so no check is needed.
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
      // Closing in finally releases the cursor even when a read or conversion throws.
      cursor.close();
    }
  }

  /**
   * This runs when the object is collected, not after call(), so call() can run more than once
   * with the same query.
   */
  public void finalize() {
    this.query.j();
  }
}
