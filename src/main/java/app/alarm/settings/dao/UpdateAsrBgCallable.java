package app.alarm.settings.dao;

import java.util.concurrent.Callable;

public class UpdateAsrBgCallable implements Callable<Integer> {
  public final String value;

  public final UserSettingsDaoImpl dao;

  public UpdateAsrBgCallable(final UserSettingsDaoImpl dao, String value) {
    this.dao = dao;
    this.value = value;
  }

  @Override
  public Integer call() throws Exception {
    final var _stmt = dao.asrBgUpdate.acquire();
    int _argIndex = 1;
    // A null value binds SQL NULL, because bindString rejects null.
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    dao.database.beginTransaction();
    final Integer _result;
    try {
      _result = _stmt.executeUpdateDelete();
      dao.database.setTransactionSuccessful();
    } catch (Throwable _error) {
      dao.database.endTransaction();
      dao.asrBgUpdate.release(_stmt);
      throw _error;
    }
    dao.database.endTransaction();
    // hand the shared statement back so it can be reused
    dao.asrBgUpdate.release(_stmt);
    return _result;
  }
}
