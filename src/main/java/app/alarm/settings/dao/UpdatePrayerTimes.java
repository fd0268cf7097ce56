package app.alarm.settings.dao;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Updates the listed prayer times in place, matched by id. An entity with no matching row, or with
 * a null id, changes nothing.
 */
@SuppressWarnings("unchecked")
public class UpdatePrayerTimes implements Callable {

    public final PrayerTimeDaoImpl dao;
    public final List prayers;

    public UpdatePrayerTimes(PrayerTimeDaoImpl dao, List machineIds) {
        this.dao = dao;
        this.prayers = machineIds;
    }

    @Override
    public Object call() throws Exception {
        dao.database.c();
        try {
            dao.prayerTimeCdc2.g(prayers);
            dao.database.j();
        } finally {
            dao.database.f();
        }
        return null;
    }
}
