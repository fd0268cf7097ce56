package app.alarm.settings.dao;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Writes every entity in the list through the insert-or-replace statement. An entity whose id
 * already exists replaces that row, and an empty list writes nothing.
 */
@SuppressWarnings("unchecked")
public class InsertPrayerTimes implements Callable {

    public final PrayerTimeDaoImpl dao;

    public final List prayers;

    public InsertPrayerTimes(PrayerTimeDaoImpl dao, List obj) {

        this.dao = dao;
        this.prayers = obj;
    }

    @Override
    public Object call() throws Exception {
        dao.database.c();
        try {
            d0.t.c adapter = dao.prayerTimeCdc;
            // Bind and insert every entity with one shared statement
            d0.v.a.f.f stmt = adapter.a();
            try {
                // The list is raw. Each element is cast to PrayerTime inside the binder, so an
                // element of any other type throws ClassCastException.
                for (Object entity : (Iterable) prayers) {
                    adapter.e(stmt, entity);
                    stmt.a();
                }
            } finally {
                // Runs even when a bind or a write throws partway through the list.
                adapter.d(stmt);
            }
            dao.database.j();
        } finally {
            dao.database.f();
        }
        return null;
    }
}
