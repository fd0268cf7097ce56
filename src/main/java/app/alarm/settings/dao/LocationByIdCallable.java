/*
 * Loads one location row as a MyLocation by running a prepared Room query against the DAO's
 * database. Each call() runs the query again, resolves every column by name, builds the object
 * from the first row only and closes the cursor. The query is released only in finalize(), so it
 * stays bound and call() can be repeated until then.
 */
package app.alarm.settings.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.MyLocation;

/**
 * Unlike the alarm settings lookup, an empty result throws EmptyResultSetException, so call()
 * never returns null.
 */
public class LocationByIdCallable implements Callable<MyLocation> {
  public final RoomSQLiteQuery query;

  /**
   * Only its database field is used, as the target of the query.
   */
  public final LocationDaoImpl dao;

  public LocationByIdCallable(LocationDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public MyLocation call() throws Exception {
    final Cursor _cursor = DBUtil.query(this.dao.database, query, false, null);
    try {
      // Unlike loadAlarmSettings, which skips absent columns, getColumnIndexOrThrow fails here if
      // any of these nine columns is missing. That happens before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRemoteLocationID = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_location_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final MyLocation _result;
      // Only the first row is mapped. If the query matches two rows, the second is ignored.
      if (_cursor.moveToFirst()) {
        _result = new MyLocation();
        // The id, remote location id, latitude and longitude keep NULL as null. The order column
        // is read as a plain int.
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final Integer _tmpRemoteLocationID;
        if (_cursor.isNull(_cursorIndexOfRemoteLocationID)) {
          _tmpRemoteLocationID = null;
        } else {
          _tmpRemoteLocationID = _cursor.getInt(_cursorIndexOfRemoteLocationID);
        }
        _result.setRemoteLocationID(_tmpRemoteLocationID);
        // The text columns need no null check, because getString on a NULL column gives null.
        _result.setTimeZone(_cursor.getString(_cursorIndexOfTimeZone));
        _result.setDistrict(_cursor.getString(_cursorIndexOfDistrict));
        _result.setCity(_cursor.getString(_cursorIndexOfCity));
        _result.setCountry(_cursor.getString(_cursorIndexOfCountry));
        _result.setOrder(_cursor.getInt(_cursorIndexOfOrder));
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _result.setLatitude(_tmpLatitude);
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _result.setLongitude(_tmpLongitude);
      } else {
        _result = null;
      }
      // This is reached only when moveToFirst found no row. The finally block still closes the
      // cursor.
      if(_result == null) {
        throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void finalize() {
    // This runs only when the callable is garbage collected. Until then the query and its bound
    // arguments stay in place for further call() invocations.
    query.release();
  }
}
