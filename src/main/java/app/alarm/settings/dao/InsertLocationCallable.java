package app.alarm.settings.dao;

import androidx.room.EntityInsertionAdapter;

import androidx.room.RoomDatabase;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.MyLocation;

/**
 * Inserts one MyLocation and returns the long from insertAndReturnId() as its row id.
 */
public class InsertLocationCallable implements Callable<Long> {
    public final LocationDaoImpl locationDao;
    public final MyLocation value;

    public InsertLocationCallable(LocationDaoImpl locationDao, MyLocation myLocation) {
        this.locationDao = locationDao;
        this.value = myLocation;
    }

    @Override
    public Long call() throws Exception {
        RoomDatabase database = this.locationDao.database;
        database.beginTransaction();
        try {
            EntityInsertionAdapter adapter = this.locationDao.insertionAdapter;
            MyLocation myLocation = this.value;
            long rowId;
            rowId = adapter.insertAndReturnId(myLocation);
            this.locationDao.database.setTransactionSuccessful();
            return Long.valueOf(rowId);
        } finally {
            // endTransaction() runs on both paths. On success it runs after
            // setTransactionSuccessful().
            this.locationDao.database.endTransaction();
        }
    }
}
