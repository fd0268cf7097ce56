package app.alarm.settings.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

/**
 * Runs one update from silentModeUpdate with a single boolean argument.
 */
public class BooleanUpdateCallable implements Callable<Integer> {
  public final boolean value;

  public final UserSettingsDaoImpl dao;

  public BooleanUpdateCallable(final UserSettingsDaoImpl dao, boolean value) {
    this.dao = dao;
    this.value = value;
  }

  @Override
  public Integer call() throws Exception {
    final SupportSQLiteStatement _stmt = dao.silentModeUpdate.acquire();
    int _argIndex = 1;
    // true binds 1 and false binds 0, both at parameter 1.
    _stmt.bindLong(_argIndex, value ? 1L : 0L);
    dao.database.beginTransaction();
    try {
      final Integer _result = _stmt.executeUpdateDelete();
      dao.database.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs whether executeUpdateDelete() succeeds or throws. setTransactionSuccessful() is
      // reached only if executeUpdateDelete() returned.
      dao.database.endTransaction();
      // hand the shared statement back so it can be reused
      dao.silentModeUpdate.release(_stmt);
    }
  }
}
