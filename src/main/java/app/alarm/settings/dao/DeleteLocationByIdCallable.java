package app.alarm.settings.dao;

import androidx.room.RoomDatabase;

import java.util.concurrent.Callable;

/**
 * Runs ishaBgUpdate with key bound to parameter 1 and returns the int from statement.b().
 */
public class DeleteLocationByIdCallable implements Callable<Integer> {
    public final UserSettingsDaoImpl settingsDao;

    public final String key;

    public DeleteLocationByIdCallable(UserSettingsDaoImpl userSettingsDaoImpl, String id) {
        this.settingsDao = userSettingsDaoImpl;
        this.key = id;
    }

    @Override
    public Integer call() throws Exception {
        d0.t.k update = this.settingsDao.ishaBgUpdate;
        d0.v.a.f.f statement = update.a();
        String str = this.key;
        // A null key is bound as SQL NULL rather than as a string.
        if (str == null) {
            statement.a.bindNull(1);
        } else {
            statement.a.bindString(1, str);
        }
        RoomDatabase database = this.settingsDao.database;
        database.c();
        Integer valueOf;
        try {
            valueOf = Integer.valueOf(statement.b());
            this.settingsDao.database.j();
        } catch (Throwable th) {
            this.settingsDao.database.f();
            this.settingsDao.ishaBgUpdate.d(statement);
            throw th;
        }
        this.settingsDao.database.f();
        d0.t.k sharedUpdate = this.settingsDao.ishaBgUpdate;
        // Hand the shared statement back for reuse.
        if (statement == sharedUpdate.c) {
            sharedUpdate.a.set(false);
        }
        return valueOf;
    }
}
