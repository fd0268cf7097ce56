package app.alarm.settings.dao;

import androidx.room.RoomDatabase;

import java.util.List;
import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.MyLocation;

/**
 * Deletes the given locations through deletionAdapter and returns the count from
 * handleMultiple().
 */
public class DeleteLocationsCallable implements Callable<Integer> {
    public final LocationDaoImpl locationDao;
    public final List<MyLocation> values;

    public DeleteLocationsCallable(LocationDaoImpl locationDao, List list) {
        this.locationDao = locationDao;
        this.values = list;
    }

    @Override
    public Integer call() throws Exception {
        RoomDatabase database = this.locationDao.database;
        database.beginTransaction();
        try {
            // If handleMultiple() throws, setTransactionSuccessful() is skipped and the exception
            // propagates after endTransaction() runs in the finally block.
            int count = 0 + this.locationDao.deletionAdapter.handleMultiple(this.values);
            this.locationDao.database.setTransactionSuccessful();
            return Integer.valueOf(count);
        } finally {
            this.locationDao.database.endTransaction();
        }
    }
}
