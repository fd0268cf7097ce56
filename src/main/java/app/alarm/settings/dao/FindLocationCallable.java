package app.alarm.settings.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.MyLocation;

/**
 * Maps at most one row of the location query to a MyLocation. Any rows after the first are
 * ignored.
 */
public class FindLocationCallable implements Callable<MyLocation> {
    public final PrayerDao locationDao;

    public final d0.t.h query;

    public FindLocationCallable(PrayerDao prayerDao, d0.t.h query) {
        this.locationDao = prayerDao;
        this.query = query;
    }

    @Override
    public MyLocation call() throws Exception {
        MyLocation myLocation;
        // The cursor is closed in the finally block, whether mapping succeeds or throws.
        Cursor cursor = d0.t.m.b.a(this.locationDao.database, this.query, false, null);
        try {
            int idIndex = d0.h.b.e.z(cursor, "id");
            int remoteLocationIdIndex = d0.h.b.e.z(cursor, "remote_location_id");
            int timeZoneIndex = d0.h.b.e.z(cursor, "time_zone");
            int districtIndex = d0.h.b.e.z(cursor, "district");
            int cityIndex = d0.h.b.e.z(cursor, "city");
            int countryIndex = d0.h.b.e.z(cursor, "country");
            int orderIndex = d0.h.b.e.z(cursor, "order");
            int latitudeIndex = d0.h.b.e.z(cursor, "latitude");
            int longitudeIndex = d0.h.b.e.z(cursor, "longitude");
            Double d = null;
            // An empty result yields null, not an empty MyLocation.
            if (cursor.moveToFirst()) {
                myLocation = new MyLocation();
                myLocation.setId(cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex)));
                myLocation.setRemoteLocationID(cursor.isNull(remoteLocationIdIndex) ? null : Integer.valueOf(cursor.getInt(remoteLocationIdIndex)));
                myLocation.setTimeZone(cursor.getString(timeZoneIndex));
                myLocation.setDistrict(cursor.getString(districtIndex));
                myLocation.setCity(cursor.getString(cityIndex));
                myLocation.setCountry(cursor.getString(countryIndex));
                // Unlike id, remote id and the coordinates, order is read with no null check, so
                // it is never set to null.
                myLocation.setOrder(cursor.getInt(orderIndex));
                myLocation.setLatitude(cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex)));
                // d stays null unless longitude holds a value, so a NULL column leaves longitude
                // null.
                if (!cursor.isNull(longitudeIndex)) {
                    d = Double.valueOf(cursor.getDouble(longitudeIndex));
                }
                myLocation.setLongitude(d);
            } else {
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
        this.query.j();
    }
}
