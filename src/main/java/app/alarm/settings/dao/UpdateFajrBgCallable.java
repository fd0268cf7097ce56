package app.alarm.settings.dao;

import java.util.concurrent.Callable;

public class UpdateFajrBgCallable implements Callable<Integer> {
  public final String value;

  public final UserSettingsDaoImpl dao;

  public UpdateFajrBgCallable(final UserSettingsDaoImpl dao, String value) {
    this.dao = dao;
    this.value = value;
  }

  @Override
  public Integer call() throws Exception {
    // A null value binds SQL NULL, because bindString rejects null.
    final var _stmt = dao.fajrBgUpdate.acquire();
    int _argIndex = 1;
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
      dao.fajrBgUpdate.release(_stmt);
      throw _error;
    }
    dao.database.endTransaction();
    // hand the shared statement back so it can be reused
    dao.fajrBgUpdate.release(_stmt);
    return _result;
  }
}
