/*
 * Runs a Room query and maps each cursor row into a MyLocation, returning the list in cursor
 * order. It loads no related rows, so it reads the cursor in a single pass and opens no
 * transaction of its own. The cursor is closed in finally even when a column lookup or a read
 * throws.
 */
package app.alarm.settings.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.MyLocation;

public class LocationListCallable implements Callable<List<MyLocation>> {
  public final RoomSQLiteQuery _statement;

  public final LocationDaoImpl dao;

  public LocationListCallable(final LocationDaoImpl dao, RoomSQLiteQuery _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  /**
   * Calls _statement.release() when this callable is garbage collected, not after each call(), so
   * call() can run more than once on the same statement.
   */
  @Override
  public void finalize() {
    _statement.release();
  }

  @Override
  public List<MyLocation> call() throws Exception {
    // Unlike the relation-loading callables, no beginTransaction() surrounds this query; one query
    // with one pass over its rows is all that runs.
    final Cursor _cursor = DBUtil.query(dao.database, _statement, false, null);
    try {
      // Each lookup throws if the column is absent, so a projection mismatch fails before the
      // result list is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRemoteLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_location_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      // Capacity equals the row count; zero rows give an empty list, never null.
      final List<MyLocation> _result = new ArrayList<MyLocation>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MyLocation _item;
        // Every row yields a MyLocation, even one with all columns NULL; the relation-loading
        // callables instead map such a row to a null location.
        _item = new MyLocation();
        // Id, remote id, latitude and longitude map SQL NULL to a null field, while the text
        // columns and order are read without an isNull check.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.setId(null);
        } else {
          _item.setId(_cursor.getLong(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfRemoteLocationId)) {
          _item.setRemoteLocationID(null);
        } else {
          _item.setRemoteLocationID(_cursor.getInt(_cursorIndexOfRemoteLocationId));
        }
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        _item.setTimeZone(_tmpTimeZone);
        final String _tmpDistrict;
        _tmpDistrict = _cursor.getString(_cursorIndexOfDistrict);
        _item.setDistrict(_tmpDistrict);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _item.setCity(_tmpCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        _item.setCountry(_tmpCountry);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _item.setOrder(_tmpOrder);
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.setLatitude(null);
        } else {
          _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.setLongitude(null);
        } else {
          _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
