/*
 * Runs the shared sunBgUpdate statement once inside a transaction, with value as its only
 * parameter, and returns the row count from executeUpdateDelete(). The statement is released
 * whether the update succeeds or throws.
 */
package app.alarm.settings.dao;

import java.util.concurrent.Callable;

public class UpdateSunBgCallable implements Callable<Integer> {
  public final String value;

  public final UserSettingsDaoImpl settingsDao;

  public UpdateSunBgCallable(final UserSettingsDaoImpl settingsDao, String value) {
    this.settingsDao = settingsDao;
    this.value = value;
  }

  @Override
  public Integer call() throws Exception {
    // A null value binds SQL NULL, because bindString rejects null.
    final var _stmt = settingsDao.sunBgUpdate.acquire();
    int _argIndex = 1;
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    settingsDao.database.beginTransaction();
    final Integer _result;
    try {
      // setTransactionSuccessful() is reached only if this update returns, so a failure is never
      // committed.
      _result = _stmt.executeUpdateDelete();
      settingsDao.database.setTransactionSuccessful();
    } catch (Throwable _error) {
      // Rolls back, releases the statement and rethrows, so the failing path also gives the
      // statement back.
      settingsDao.database.endTransaction();
      settingsDao.sunBgUpdate.release(_stmt);
      throw _error;
    }
    settingsDao.database.endTransaction();
    // hand the shared statement back so it can be reused
    settingsDao.sunBgUpdate.release(_stmt);
    return _result;
  }
}
