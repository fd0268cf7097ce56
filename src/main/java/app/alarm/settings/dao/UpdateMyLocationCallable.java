package app.alarm.settings.dao;

import androidx.room.RoomDatabase;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.MyLocation;

/**
 * Passes one location to updateAdapter.handle() and returns the count it gives.
 */
public class UpdateMyLocationCallable implements Callable<Integer> {
    public final LocationDaoImpl locationDao;

    public final MyLocation location;

    public UpdateMyLocationCallable(LocationDaoImpl locationDao, MyLocation location) {
        this.locationDao = locationDao;
        this.location = location;
    }

    @Override
    public Integer call() throws Exception {
        RoomDatabase database = this.locationDao.database;
        database.beginTransaction();
        try {
            // setTransactionSuccessful() runs only if handle() returns normally, while endTransaction() runs on every path.
            int count = 0 + this.locationDao.updateAdapter.handle(this.location);
            this.locationDao.database.setTransactionSuccessful();
            return Integer.valueOf(count);
        } finally {
            this.locationDao.database.endTransaction();
        }
    }
}
