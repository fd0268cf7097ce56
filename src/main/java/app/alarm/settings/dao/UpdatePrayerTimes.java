/*
 * Updates a list of PrayerTime rows by id in one transaction through the dao's update adapter, so
 * either every update is committed or, on any exception, none is.
 */
package app.alarm.settings.dao;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class UpdatePrayerTimes implements Callable<Void> {

    public final PrayerTimeDaoImpl dao;
    public final List prayers;

    public UpdatePrayerTimes(PrayerTimeDaoImpl dao, List prayers) {
        this.dao = dao;
        this.prayers = prayers;
    }

    @Override
    public Void call() throws Exception {
        dao.database.beginTransaction();
        try {
            // The updated-row count returned by handleMultiple is discarded.
            dao.updateAdapter.handleMultiple(prayers);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
        return null;
    }
}
