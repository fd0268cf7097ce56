/*
 * Runs the shared dhuhrBgUpdate statement once inside a transaction, with value as its only
 * parameter, and returns the row count from executeUpdateDelete(). The statement is released
 * whether the update succeeds or throws.
 */
package app.alarm.settings.dao;

import java.util.concurrent.Callable;

public class UpdateDhuhrBgCallable implements Callable<Integer> {
  public final String value;

  public final UserSettingsDaoImpl settingsDao;

  public UpdateDhuhrBgCallable(final UserSettingsDaoImpl settingsDao, String value) {
    this.settingsDao = settingsDao;
    this.value = value;
  }

  @Override
  public Integer call() throws Exception {
    final var _stmt = settingsDao.dhuhrBgUpdate.acquire();
    int _argIndex = 1;
    // A null value binds SQL NULL, because bindString rejects null.
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    // The parameter is bound before the transaction opens. The update and its success mark share
    // one try block.
    settingsDao.database.beginTransaction();
    final Integer _result;
    try {
      _result = _stmt.executeUpdateDelete();
      settingsDao.database.setTransactionSuccessful();
    } catch (Throwable _error) {
      // Ending the transaction unmarked rolls the update back before the statement is released and
      // the error rethrown.
      settingsDao.database.endTransaction();
      settingsDao.dhuhrBgUpdate.release(_stmt);
      throw _error;
    }
    settingsDao.database.endTransaction();
    // hand the shared statement back so it can be reused
    settingsDao.dhuhrBgUpdate.release(_stmt);
    return _result;
  }
}
