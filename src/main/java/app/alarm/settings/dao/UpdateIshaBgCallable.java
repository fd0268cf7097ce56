package app.alarm.settings.dao;

import androidx.room.RoomDatabase;

import java.util.concurrent.Callable;

/**
 * Runs ishaBgUpdate with value bound to parameter 1 and returns the count from executeUpdateDelete().
 */
public class UpdateIshaBgCallable implements Callable<Integer> {
    public final UserSettingsDaoImpl settingsDao;

    public final String value;

    public UpdateIshaBgCallable(UserSettingsDaoImpl settingsDao, String value) {
        this.settingsDao = settingsDao;
        this.value = value;
    }

    @Override
    public Integer call() throws Exception {
        var update = this.settingsDao.ishaBgUpdate;
        var statement = update.acquire();
        String _tmp = this.value;
        // A null value is bound as SQL NULL rather than as a string.
        if (_tmp == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, _tmp);
        }
        RoomDatabase database = this.settingsDao.database;
        database.beginTransaction();
        Integer valueOf;
        try {
            valueOf = Integer.valueOf(statement.executeUpdateDelete());
            this.settingsDao.database.setTransactionSuccessful();
        } catch (Throwable th) {
            this.settingsDao.database.endTransaction();
            this.settingsDao.ishaBgUpdate.release(statement);
            throw th;
        }
        this.settingsDao.database.endTransaction();
        var sharedUpdate = this.settingsDao.ishaBgUpdate;
        // Hand the shared statement back for reuse.
        sharedUpdate.release(statement);
        return valueOf;
    }
}
