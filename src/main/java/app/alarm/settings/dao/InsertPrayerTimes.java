package app.alarm.settings.dao;

import androidx.room.EntityInsertionAdapter;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Writes every entity in the list through the insert-or-replace statement. An entity whose id
 * already exists replaces that row, and an empty list writes nothing.
 */
@SuppressWarnings("unchecked")
public class InsertPrayerTimes implements Callable<Void> {

    public final PrayerTimeDaoImpl dao;

    public final List prayers;

    public InsertPrayerTimes(PrayerTimeDaoImpl dao, List prayers) {

        this.dao = dao;
        this.prayers = prayers;
    }

    @Override
    public Void call() throws Exception {
        dao.database.beginTransaction();
        try {
            EntityInsertionAdapter adapter = dao.insertionAdapter;
            // Bind and insert every entity with one shared statement
                // The list is raw. Each element is cast to PrayerTime inside the binder, so an
                // element of any other type throws ClassCastException.
                for (Object entity : (Iterable) prayers) {
                    adapter.insert(entity);
                }
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
        return null;
    }
}
