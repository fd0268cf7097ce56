/*
 * Runs a Room query for locations and returns one MyLocationAlarmSettings per cursor row, in
 * cursor order. Each item pairs a mapped MyLocation with an AlarmSettings looked up by location
 * id. A first pass puts every non-null id into a LongSparseArray with a null value. Then
 * dao.loadAlarmSettings receives that map, and a second pass maps each row and reads its settings
 * back out by id. Unlike the prayer-time callables, a missing setting stays null and is not
 * replaced by a default. The statement is released only from finalize, so call() can be repeated.
 */
package app.alarm.settings.dao;

import androidx.collection.LongSparseArray;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.AlarmSettings;
import tr.gov.elbedor.namazvaktim.models.MyLocation;
import tr.gov.elbedor.namazvaktim.models.MyLocationAlarmSettings;

public class LocationAlarmSettingsCallable implements Callable<List<MyLocationAlarmSettings>> {
  public final RoomSQLiteQuery _statement;

  public final LocationDaoImpl dao;

  public LocationAlarmSettingsCallable(final LocationDaoImpl dao, RoomSQLiteQuery _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  @Override
  public void finalize() {
    // Releases on garbage collection, not after each call, so call() must leave the statement
    // unreleased.
    _statement.release();
  }

  @Override
  public List<MyLocationAlarmSettings> call() throws Exception {
    // The id pass, loadAlarmSettings and the mapping all run between beginTransaction() and
    // endTransaction(). setTransactionSuccessful() runs only once every row has been mapped.
    dao.database.beginTransaction();
    try {
      // Queried after beginTransaction(), so the id pass and loadAlarmSettings share the
      // transaction.
      final Cursor _cursor = DBUtil.query(dao.database, _statement, true, null);
      try {
        // Throws if a column is missing, before any row is read.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfRemoteLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_location_id");
        final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
        final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
        final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
        final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
        final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
        final LongSparseArray<AlarmSettings> _collectionAlarmSettings = new LongSparseArray<AlarmSettings>(10);
        // collect the location ids first so their alarm settings can be loaded in one pass
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfId)) {
            // Each id is stored with a null placeholder. A repeated id overwrites the same key, so
            // ids 3, 3, 8 leave two keys.
            _collectionAlarmSettings.put(_cursor.getLong(_cursorIndexOfId), null);
          }
        }
        // Rewinds to before row 0 so the mapping loop's first moveToNext() lands on the first row
        // again. Without it, the loop would see no rows and return an empty list.
        _cursor.moveToPosition(-1);
        // Called with every id key in place and before any row is mapped; the values are read back
        // from this same map below.
        dao.loadAlarmSettings(_collectionAlarmSettings);
        // Sized to the row count; an empty cursor gives an empty list, not null.
        final List<MyLocationAlarmSettings> _result = new ArrayList<MyLocationAlarmSettings>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final MyLocation _tmpLocation;
          // The location is null only when all nine columns are NULL. Any non-NULL column gives a
          // MyLocation, with null for a NULL id, remote id, latitude or longitude.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfRemoteLocationId) && _cursor.isNull(_cursorIndexOfTimeZone) && _cursor.isNull(_cursorIndexOfDistrict) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfCountry) && _cursor.isNull(_cursorIndexOfOrder) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude)) {
            _tmpLocation = null;
          } else {
            _tmpLocation = new MyLocation();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpLocation.setId(null);
            } else {
              _tmpLocation.setId(_cursor.getLong(_cursorIndexOfId));
            }
            if (_cursor.isNull(_cursorIndexOfRemoteLocationId)) {
              _tmpLocation.setRemoteLocationID(null);
            } else {
              _tmpLocation.setRemoteLocationID(_cursor.getInt(_cursorIndexOfRemoteLocationId));
            }
            // Time zone, district, city, country and order are read without isNull checks.
            final String _tmpTimeZone;
            _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
            _tmpLocation.setTimeZone(_tmpTimeZone);
            final String _tmpDistrict;
            _tmpDistrict = _cursor.getString(_cursorIndexOfDistrict);
            _tmpLocation.setDistrict(_tmpDistrict);
            final String _tmpCity;
            _tmpCity = _cursor.getString(_cursorIndexOfCity);
            _tmpLocation.setCity(_tmpCity);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            _tmpLocation.setCountry(_tmpCountry);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _tmpLocation.setOrder(_tmpOrder);
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLocation.setLatitude(null);
            } else {
              _tmpLocation.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
            }
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLocation.setLongitude(null);
            } else {
              _tmpLocation.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
            }
          }
          final AlarmSettings _tmpAlarmSettingsCollection;
          // A NULL id, or an id whose map value is still null after loadAlarmSettings, leaves the
          // item's settings null; no default object is created.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            _tmpAlarmSettingsCollection = _collectionAlarmSettings.get(_cursor.getLong(_cursorIndexOfId));
          } else {
            _tmpAlarmSettingsCollection = null;
          }
          final MyLocationAlarmSettings _item;
          _item = new MyLocationAlarmSettings(_tmpLocation,_tmpAlarmSettingsCollection);
          _result.add(_item);
        }
        dao.database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      dao.database.endTransaction();
    }
  }
}
