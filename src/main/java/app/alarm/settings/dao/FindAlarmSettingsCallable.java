/*
 * Runs one settings query and turns its first row, if any, into an AlarmSettings, returning null
 * when the cursor has no rows. Column positions are looked up by name before the row is read. The
 * object is then built from lid and filled through setters, with each alarm-type column passed
 * through the DAO's typeConverter after a NULL check. The cursor is closed in finally on every
 * path. The query itself stays with the callable and is released only in finalize(), so call() can
 * run more than once against the same query.
 */
package app.alarm.settings.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.AlarmSettings;

public class FindAlarmSettingsCallable implements Callable<AlarmSettings> {
  /**
   * Owned by this callable from construction on: call() reads through it but never releases it, so
   * its bound arguments stay in place for later calls.
   */
  public final RoomSQLiteQuery query;

  /**
   * Supplies the open database and the typeConverter for the twelve alarm-type columns; both are
   * read through this field on each call rather than captured at construction.
   */
  public final AlarmSettingsDaoImpl dao;

  public FindAlarmSettingsCallable(AlarmSettingsDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public AlarmSettings call() throws Exception {
    // Executes the stored query against the DAO's database. From here on the cursor is open and
    // must reach the finally block, which is why everything after this line sits inside try.
    final Cursor _cursor = DBUtil.query(this.dao.__db, this.query, false, null);
    try {
      // All 32 indices are resolved before moveToFirst(), so a result set missing any of these
      // names throws even when it has no rows. Because the lookup is by name, the column order in
      // the SELECT does not matter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLid = CursorUtil.getColumnIndexOrThrow(_cursor, "lid");
      final int _cursorIndexOfFajrMinBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fajr_min_before_time");
      final int _cursorIndexOfSunMinBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sun_min_before_time");
      final int _cursorIndexOfDhuhrMinBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dhuhr_min_before_time");
      final int _cursorIndexOfAsrMinBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "asr_min_before_time");
      final int _cursorIndexOfMaghribMinBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maghrib_min_before_time");
      final int _cursorIndexOfIshaMinBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "isha_min_before_time");
      final int _cursorIndexOfFajrAlarmTypeOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fajr_alarm_type_on_time");
      final int _cursorIndexOfSunAlarmTypeOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sun_alarm_type_on_time");
      final int _cursorIndexOfDhuhrAlarmTypeOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dhuhr_alarm_type_on_time");
      // Maghrib is looked up before Asr here and below; this has no effect, since each index is
      // found by name and used only through its own variable.
      final int _cursorIndexOfMaghribAlarmTypeOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maghrib_alarm_type_on_time");
      final int _cursorIndexOfAsrAlarmTypeOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "asr_alarm_type_on_time");
      final int _cursorIndexOfIshaAlarmTypeOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "isha_alarm_type_on_time");
      final int _cursorIndexOfFajrAlarmTypeBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fajr_alarm_type_before_time");
      final int _cursorIndexOfSunAlarmTypeBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sun_alarm_type_before_time");
      final int _cursorIndexOfDhuhrAlarmTypeBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dhuhr_alarm_type_before_time");
      final int _cursorIndexOfAsrAlarmTypeBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "asr_alarm_type_before_time");
      final int _cursorIndexOfMaghribAlarmTypeBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maghrib_alarm_type_before_time");
      final int _cursorIndexOfIshaAlarmTypeBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "isha_alarm_type_before_time");
      final int _cursorIndexOfFajrSoundPathOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fajr_sound_path_on_time");
      final int _cursorIndexOfSunSoundPathOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sun_sound_path_on_time");
      final int _cursorIndexOfDhuhrSoundPathOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dhuhr_sound_path_on_time");
      final int _cursorIndexOfAsrSoundPathOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "asr_sound_path_on_time");
      final int _cursorIndexOfMaghribSoundPathOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maghrib_sound_path_on_time");
      final int _cursorIndexOfIshaSoundPathOnTime = CursorUtil.getColumnIndexOrThrow(_cursor, "isha_sound_path_on_time");
      final int _cursorIndexOfFajrSoundPathBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fajr_sound_path_before_time");
      final int _cursorIndexOfSunSoundPathBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sun_sound_path_before_time");
      final int _cursorIndexOfDhuhrSoundPathBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dhuhr_sound_path_before_time");
      final int _cursorIndexOfAsrSoundPathBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "asr_sound_path_before_time");
      final int _cursorIndexOfMaghribSoundPathBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maghrib_sound_path_before_time");
      final int _cursorIndexOfIshaSoundPathBeforeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "isha_sound_path_before_time");
      // Declared final and assigned exactly once on either branch, so both the found case and the
      // empty case must set it before the return.
      final AlarmSettings _result;
      // Only the first row is read: if the query matches several, the rest are ignored, and if it
      // matches none the method returns null instead of throwing.
      if (_cursor.moveToFirst()) {
        final int _tmpLid;
        // lid is read as a primitive and is the only value passed to the constructor, so it is in
        // place before any setter runs; unlike id, it gets no NULL check.
        _tmpLid = _cursor.getInt(_cursorIndexOfLid);
        _result = new AlarmSettings(_tmpLid);
        final Integer _tmpId;
        // id is nullable: a NULL column becomes a null Integer rather than 0, so a row without an
        // id stays distinguishable from a row whose id is 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        // The six minutes-before values are read as plain ints with no NULL check, so the entity
        // receives whatever getInt returns for each column.
        _result.setFajrMinBeforeTime(_cursor.getInt(_cursorIndexOfFajrMinBeforeTime));
        _result.setSunMinBeforeTime(_cursor.getInt(_cursorIndexOfSunMinBeforeTime));
        _result.setDhuhrMinBeforeTime(_cursor.getInt(_cursorIndexOfDhuhrMinBeforeTime));
        _result.setAsrMinBeforeTime(_cursor.getInt(_cursorIndexOfAsrMinBeforeTime));
        _result.setMaghribMinBeforeTime(_cursor.getInt(_cursorIndexOfMaghribMinBeforeTime));
        _result.setIshaMinBeforeTime(_cursor.getInt(_cursorIndexOfIshaMinBeforeTime));
        // A NULL alarm type is passed on as a null Integer instead of 0, so integerToAlarmType
        // receives a missing type and a stored 0 as different inputs. The same holds for all
        // twelve type columns.
        final Integer _tmpFajrAlarmTypeOnTime;
        if (_cursor.isNull(_cursorIndexOfFajrAlarmTypeOnTime)) {
          _tmpFajrAlarmTypeOnTime = null;
        } else {
          _tmpFajrAlarmTypeOnTime = _cursor.getInt(_cursorIndexOfFajrAlarmTypeOnTime);
        }
        // Example: a stored Fajr on-time type of 2 reaches integerToAlarmType as Integer 2, while
        // a NULL reaches it as null; what each one becomes is decided by the converter.
        _result.setFajrAlarmTypeEnumOnTime(this.dao.typeConverter.integerToAlarmType(_tmpFajrAlarmTypeOnTime));
        final Integer _tmpSunAlarmTypeOnTime;
        if (_cursor.isNull(_cursorIndexOfSunAlarmTypeOnTime)) {
          _tmpSunAlarmTypeOnTime = null;
        } else {
          _tmpSunAlarmTypeOnTime = _cursor.getInt(_cursorIndexOfSunAlarmTypeOnTime);
        }
        _result.setSunAlarmTypeEnumOnTime(this.dao.typeConverter.integerToAlarmType(_tmpSunAlarmTypeOnTime));
        final Integer _tmpDhuhrAlarmTypeOnTime;
        if (_cursor.isNull(_cursorIndexOfDhuhrAlarmTypeOnTime)) {
          _tmpDhuhrAlarmTypeOnTime = null;
        } else {
          _tmpDhuhrAlarmTypeOnTime = _cursor.getInt(_cursorIndexOfDhuhrAlarmTypeOnTime);
        }
        _result.setDhuhrAlarmTypeEnumOnTime(this.dao.typeConverter.integerToAlarmType(_tmpDhuhrAlarmTypeOnTime));
        final Integer _tmpMaghribAlarmTypeOnTime;
        if (_cursor.isNull(_cursorIndexOfMaghribAlarmTypeOnTime)) {
          _tmpMaghribAlarmTypeOnTime = null;
        } else {
          _tmpMaghribAlarmTypeOnTime = _cursor.getInt(_cursorIndexOfMaghribAlarmTypeOnTime);
        }
        _result.setMaghribAlarmTypeEnumOnTime(this.dao.typeConverter.integerToAlarmType(_tmpMaghribAlarmTypeOnTime));
        final Integer _tmpAsrAlarmTypeOnTime;
        if (_cursor.isNull(_cursorIndexOfAsrAlarmTypeOnTime)) {
          _tmpAsrAlarmTypeOnTime = null;
        } else {
          _tmpAsrAlarmTypeOnTime = _cursor.getInt(_cursorIndexOfAsrAlarmTypeOnTime);
        }
        _result.setAsrAlarmTypeEnumOnTime(this.dao.typeConverter.integerToAlarmType(_tmpAsrAlarmTypeOnTime));
        final Integer _tmpIshaAlarmTypeOnTime;
        if (_cursor.isNull(_cursorIndexOfIshaAlarmTypeOnTime)) {
          _tmpIshaAlarmTypeOnTime = null;
        } else {
          _tmpIshaAlarmTypeOnTime = _cursor.getInt(_cursorIndexOfIshaAlarmTypeOnTime);
        }
        _result.setIshaAlarmTypeEnumOnTime(this.dao.typeConverter.integerToAlarmType(_tmpIshaAlarmTypeOnTime));
        final Integer _tmpFajrAlarmTypeBeforeTime;
        if (_cursor.isNull(_cursorIndexOfFajrAlarmTypeBeforeTime)) {
          _tmpFajrAlarmTypeBeforeTime = null;
        } else {
          _tmpFajrAlarmTypeBeforeTime = _cursor.getInt(_cursorIndexOfFajrAlarmTypeBeforeTime);
        }
        _result.setFajrAlarmTypeEnumBeforeTime(this.dao.typeConverter.integerToAlarmType(_tmpFajrAlarmTypeBeforeTime));
        final Integer _tmpSunAlarmTypeBeforeTime;
        if (_cursor.isNull(_cursorIndexOfSunAlarmTypeBeforeTime)) {
          _tmpSunAlarmTypeBeforeTime = null;
        } else {
          _tmpSunAlarmTypeBeforeTime = _cursor.getInt(_cursorIndexOfSunAlarmTypeBeforeTime);
        }
        _result.setSunAlarmTypeEnumBeforeTime(this.dao.typeConverter.integerToAlarmType(_tmpSunAlarmTypeBeforeTime));
        final Integer _tmpDhuhrAlarmTypeBeforeTime;
        if (_cursor.isNull(_cursorIndexOfDhuhrAlarmTypeBeforeTime)) {
          _tmpDhuhrAlarmTypeBeforeTime = null;
        } else {
          _tmpDhuhrAlarmTypeBeforeTime = _cursor.getInt(_cursorIndexOfDhuhrAlarmTypeBeforeTime);
        }
        _result.setDhuhrAlarmTypeEnumBeforeTime(this.dao.typeConverter.integerToAlarmType(_tmpDhuhrAlarmTypeBeforeTime));
        final Integer _tmpAsrAlarmTypeBeforeTime;
        if (_cursor.isNull(_cursorIndexOfAsrAlarmTypeBeforeTime)) {
          _tmpAsrAlarmTypeBeforeTime = null;
        } else {
          _tmpAsrAlarmTypeBeforeTime = _cursor.getInt(_cursorIndexOfAsrAlarmTypeBeforeTime);
        }
        _result.setAsrAlarmTypeEnumBeforeTime(this.dao.typeConverter.integerToAlarmType(_tmpAsrAlarmTypeBeforeTime));
        final Integer _tmpMaghribAlarmTypeBeforeTime;
        if (_cursor.isNull(_cursorIndexOfMaghribAlarmTypeBeforeTime)) {
          _tmpMaghribAlarmTypeBeforeTime = null;
        } else {
          _tmpMaghribAlarmTypeBeforeTime = _cursor.getInt(_cursorIndexOfMaghribAlarmTypeBeforeTime);
        }
        _result.setMaghribAlarmTypeEnumBeforeTime(this.dao.typeConverter.integerToAlarmType(_tmpMaghribAlarmTypeBeforeTime));
        final Integer _tmpIshaAlarmTypeBeforeTime;
        if (_cursor.isNull(_cursorIndexOfIshaAlarmTypeBeforeTime)) {
          _tmpIshaAlarmTypeBeforeTime = null;
        } else {
          _tmpIshaAlarmTypeBeforeTime = _cursor.getInt(_cursorIndexOfIshaAlarmTypeBeforeTime);
        }
        _result.setIshaAlarmTypeEnumBeforeTime(this.dao.typeConverter.integerToAlarmType(_tmpIshaAlarmTypeBeforeTime));
        // The twelve sound paths are copied exactly as the cursor returns them, with no conversion
        // and no NULL branch of their own.
        _result.setFajrSoundPathOnTime(_cursor.getString(_cursorIndexOfFajrSoundPathOnTime));
        _result.setSunSoundPathOnTime(_cursor.getString(_cursorIndexOfSunSoundPathOnTime));
        _result.setDhuhrSoundPathOnTime(_cursor.getString(_cursorIndexOfDhuhrSoundPathOnTime));
        _result.setAsrSoundPathOnTime(_cursor.getString(_cursorIndexOfAsrSoundPathOnTime));
        _result.setMaghribSoundPathOnTime(_cursor.getString(_cursorIndexOfMaghribSoundPathOnTime));
        _result.setIshaSoundPathOnTime(_cursor.getString(_cursorIndexOfIshaSoundPathOnTime));
        _result.setFajrSoundPathBeforeTime(_cursor.getString(_cursorIndexOfFajrSoundPathBeforeTime));
        _result.setSunSoundPathBeforeTime(_cursor.getString(_cursorIndexOfSunSoundPathBeforeTime));
        _result.setDhuhrSoundPathBeforeTime(_cursor.getString(_cursorIndexOfDhuhrSoundPathBeforeTime));
        _result.setAsrSoundPathBeforeTime(_cursor.getString(_cursorIndexOfAsrSoundPathBeforeTime));
        _result.setMaghribSoundPathBeforeTime(_cursor.getString(_cursorIndexOfMaghribSoundPathBeforeTime));
        _result.setIshaSoundPathBeforeTime(_cursor.getString(_cursorIndexOfIshaSoundPathBeforeTime));
      } else {
        // An empty result is reported as null rather than as an exception.
        _result = null;
      }
      return _result;
    } finally {
      // Closing here covers the normal return, the null return and any exception from the lookups
      // or setters, so no path leaves the cursor open.
      _cursor.close();
    }
  }

  @Override
  public void finalize() {
    // Returns the query to Room's shared pool only when this object is finalized. Releasing it at
    // the end of call() would leave a second call() working on a query that may already have been
    // handed out again.
    query.release();
  }
}
