package app.alarm.settings.dao;

import java.util.concurrent.Callable;

/**
 * Runs the owner's statement once with value bound at index 1, where a null value binds SQL NULL,
 * and returns the Integer from executeUpdateDelete().
 */
public class UpdateMaghribBgCallable implements Callable<Integer> {
    public final UserSettingsDaoImpl owner;
    public final String value;

    public UpdateMaghribBgCallable(UserSettingsDaoImpl owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public Integer call() throws Exception {
        var _stmt = this.owner.maghribBgUpdate.acquire();
        String _tmp = this.value;
        if (_tmp == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, _tmp);
        }
        this.owner.database.beginTransaction();
        Integer _result;
        try {
            _result = _stmt.executeUpdateDelete();
            this.owner.database.setTransactionSuccessful();
        } catch (Throwable th) {
            // On failure, endTransaction() and release(_stmt) both run before the original Throwable is
            // rethrown.
            this.owner.database.endTransaction();
            this.owner.maghribBgUpdate.release(_stmt);
            throw th;
        }
        this.owner.database.endTransaction();
        var sharedStatement = this.owner.maghribBgUpdate;
        // Release the shared statement
        sharedStatement.release(_stmt);
        return _result;
    }
}
