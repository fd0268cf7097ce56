package app.alarm.settings.dao;

import java.util.concurrent.Callable;

public class UpdateAsrBgCallable implements Callable<Integer> {
  public final String value;

  public final UserSettingsDaoImpl __db;

  public UpdateAsrBgCallable(final UserSettingsDaoImpl __db, String value) {
    this.__db = __db;
    this.value = value;
  }

  @Override
  public Integer call() throws Exception {
    final var _stmt = __db.asrBgUpdate.acquire();
    int _argIndex = 1;
    // A null value binds SQL NULL, because bindString rejects null.
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    __db.database.beginTransaction();
    final Integer _result;
    try {
      _result = _stmt.executeUpdateDelete();
      __db.database.setTransactionSuccessful();
    } catch (Throwable _error) {
      __db.database.endTransaction();
      __db.asrBgUpdate.release(_stmt);
      throw _error;
    }
    __db.database.endTransaction();
    // hand the shared statement back so it can be reused
    __db.asrBgUpdate.release(_stmt);
    return _result;
  }
}
