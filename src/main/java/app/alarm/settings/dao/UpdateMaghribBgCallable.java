package app.alarm.settings.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

/**
 * Writes the maghrib background path (UserSettingsDaoImpl.maghribBgUpdate) and returns the number
 * of rows changed.
 */
public class UpdateMaghribBgCallable implements Callable<Integer> {
  public final String value;

  public final UserSettingsDaoImpl __db;

  public UpdateMaghribBgCallable(final UserSettingsDaoImpl __db, String value) {
    this.__db = __db;
    this.value = value;
  }

  @Override
  public Integer call() throws Exception {
    // A null value binds SQL NULL, because bindString rejects null.
    final SupportSQLiteStatement _stmt = __db.maghribBgUpdate.acquire();
    int _argIndex = 1;
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    __db.database.beginTransaction();
    try {
      final Integer _result = _stmt.executeUpdateDelete();
      __db.database.setTransactionSuccessful();
      return _result;
    } finally {
      __db.database.endTransaction();
      __db.maghribBgUpdate.release(_stmt);
    }
  }
}
