package app.alarm.settings.dao;

import androidx.room.RoomDatabase;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.MyLocation;

/**
 * Inserts one MyLocation and returns the long from statement.a() as its row id.
 */
public class InsertLocationCallable implements Callable<Long> {
    public final PrayerDao locationDao;
    public final MyLocation value;

    public InsertLocationCallable(PrayerDao prayerDao, MyLocation myLocation) {
        this.locationDao = prayerDao;
        this.value = myLocation;
    }

    @Override
    public Long call() throws Exception {
        RoomDatabase database = this.locationDao.database;
        database.c();
        try {
            d0.t.c adapter = this.locationDao.insertAdapter;
            MyLocation myLocation = this.value;
            d0.v.a.f.f statement = adapter.a();
            long rowId;
            try {
                adapter.e(statement, myLocation);
                rowId = statement.a();
            } catch (Throwable th) {
                adapter.d(statement);
                throw th;
            }
            // Hand the shared statement back for reuse.
            if (statement == adapter.c) {
                adapter.a.set(false);
            }
            this.locationDao.database.j();
            return Long.valueOf(rowId);
        } finally {
            // f() runs on both paths. On success it runs after j().
            this.locationDao.database.f();
        }
    }
}
