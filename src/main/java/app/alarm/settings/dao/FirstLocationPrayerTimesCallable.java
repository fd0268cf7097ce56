/*
 * Runs a Room query for locations and returns only its first row, paired with a prayer-time list,
 * or null when the query yields no rows. A first cursor pass turns every non-null location id into
 * a key of a LongSparseArray holding an empty list. That map then goes to dao.loadPrayerTimes, and
 * row 0 is mapped into a MyLocation whose list is read back from the map by id. The statement is
 * kept for the callable's lifetime and released only from finalize, so call() can run more than
 * once.
 */
package app.alarm.settings.dao;

import androidx.collection.LongSparseArray;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.MyLocation;
import tr.gov.elbedor.namazvaktim.models.PrayerTime;
import tr.gov.elbedor.namazvaktim.models.ResultLocation;

public class FirstLocationPrayerTimesCallable implements Callable<ResultLocation> {
  public final RoomSQLiteQuery _statement;

  public final LocationDaoImpl dao;

  public FirstLocationPrayerTimesCallable(final LocationDaoImpl dao, RoomSQLiteQuery _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  /**
   * Releases the statement on garbage collection rather than at the end of call(), so call()
   * itself must not release it.
   */
  @Override
  public void finalize() {
    _statement.release();
  }

  @Override
  public ResultLocation call() throws Exception {
    // The id pass, loadPrayerTimes and the mapping all run between beginTransaction() and
    // endTransaction(). setTransactionSuccessful() is reached only when no step throws.
    dao.database.beginTransaction();
    try {
      // Opened after beginTransaction(), so the query, the id pass and loadPrayerTimes all share
      // one transaction.
      final Cursor _cursor = DBUtil.query(dao.database, _statement, true, null);
      try {
        // Each lookup throws if the column is absent from the result, so a changed projection
        // fails here, before any row is read.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfRemoteLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_location_id");
        final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
        final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
        final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
        final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
        final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
        // Maps location id to its prayer-time list; 10 is only the starting capacity, and the
        // array grows as ids are added.
        final LongSparseArray<ArrayList<PrayerTime>> _collectionPrayerTimes = new LongSparseArray<ArrayList<PrayerTime>>(10);
        // collect the location ids first so their prayer times can be loaded in one pass
        while (_cursor.moveToNext()) {
          // A row with a NULL id adds no key, so no prayer times can be matched to it later.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
            final ArrayList<PrayerTime> _prayerTimesRelation = _collectionPrayerTimes.get(_tmpKey);
            // Repeated ids share one list: rows with ids 5, 5, 7 leave two keys, 5 and 7, each
            // with its own empty list.
            if (_prayerTimesRelation == null) {
              final ArrayList<PrayerTime> _tmpPrayerTimesRelation = new ArrayList<PrayerTime>();
              _collectionPrayerTimes.put(_tmpKey, _tmpPrayerTimesRelation);
            }
          }
        }
        _cursor.moveToPosition(-1);
        // Gets the complete id map before any row is mapped; the lists are read back out of this
        // same map further down.
        dao.loadPrayerTimes(_collectionPrayerTimes);
        final ResultLocation _result;
        // Only row 0 becomes the result, although loadPrayerTimes was given the ids of every row.
        // An empty cursor yields null, and the transaction is still marked successful.
        if (_cursor.moveToFirst()) {
          final MyLocation _tmpLocation;
          // The location is null only when all nine columns are NULL. Any non-NULL column gives a
          // MyLocation, in which a NULL id, remote id, latitude or longitude becomes a null field.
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
            // Time zone, district, city, country and order are read without isNull checks, unlike
            // the four nullable fields around them.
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
          final ArrayList<PrayerTime> _tmpPrayerTimesCollection;
          // A NULL id, or an id with no list in the map, gives null here. The next step turns that
          // into a new empty list, so the result's prayer-time list is never null.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            _tmpPrayerTimesCollection = _collectionPrayerTimes.get(_cursor.getLong(_cursorIndexOfId));
          } else {
            _tmpPrayerTimesCollection = null;
          }
          final ArrayList<PrayerTime> _tmpPrayerTimesCollection_1;
          if (_tmpPrayerTimesCollection != null) {
            _tmpPrayerTimesCollection_1 = _tmpPrayerTimesCollection;
          } else {
            _tmpPrayerTimesCollection_1 = new ArrayList<PrayerTime>();
          }
          _result = new ResultLocation(_tmpLocation,_tmpPrayerTimesCollection_1);
        } else {
          _result = null;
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
