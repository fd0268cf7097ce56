/*
 * Reads at most one MyLocation from the location DAO's database. Column positions are looked up by
 * name once, and then only the first row, if there is one, is mapped into a new object; an empty
 * result gives null instead of an exception. The cursor is closed whether mapping succeeds or
 * throws, and the query stays held until the callable is finalized.
 */
package app.alarm.settings.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.MyLocation;

public class FindLocationCallable implements Callable<MyLocation> {
    public final LocationDaoImpl locationDao;

    public final RoomSQLiteQuery query;

    public FindLocationCallable(LocationDaoImpl locationDao, RoomSQLiteQuery query) {
        this.locationDao = locationDao;
        this.query = query;
    }

    @Override
    public MyLocation call() throws Exception {
        MyLocation myLocation;
        Cursor cursor = DBUtil.query(this.locationDao.database, this.query, false, null);
        try {
            // Each lookup throws if that column is missing from the result, before any row is
            // read, so the SELECT must return all nine names.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int remoteLocationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remote_location_id");
            int timeZoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone");
            int districtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "district");
            int cityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "city");
            int countryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country");
            int orderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "order");
            int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            Double longitudeValue = null;
            // Any rows after the first are ignored.
            if (cursor.moveToFirst()) {
                myLocation = new MyLocation();
                myLocation.setId(cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex)));
                myLocation.setRemoteLocationID(cursor.isNull(remoteLocationIdIndex) ? null : Integer.valueOf(cursor.getInt(remoteLocationIdIndex)));
                // The four text columns go straight through getString, so a NULL in them comes
                // through as null.
                myLocation.setTimeZone(cursor.getString(timeZoneIndex));
                myLocation.setDistrict(cursor.getString(districtIndex));
                myLocation.setCity(cursor.getString(cityIndex));
                myLocation.setCountry(cursor.getString(countryIndex));
                // order is read without a null check, unlike id, the remote id and both
                // coordinates.
                myLocation.setOrder(cursor.getInt(orderIndex));
                myLocation.setLatitude(cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex)));
                // longitudeValue stays null unless longitude holds a value, so a NULL column leaves longitude
                // null.
                if (!cursor.isNull(longitudeIndex)) {
                    longitudeValue = Double.valueOf(cursor.getDouble(longitudeIndex));
                }
                myLocation.setLongitude(longitudeValue);
            } else {
                // Returning null here lets callers tell a missing match from a failure, which
                // propagates as an exception instead.
                myLocation = null;
            }
            return myLocation;
        } finally {
            cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected.
    @Override
    public void finalize() {
        this.query.release();
    }
}
