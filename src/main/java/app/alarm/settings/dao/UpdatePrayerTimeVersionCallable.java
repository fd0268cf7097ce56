package app.alarm.settings.dao;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

/**
 * Writes version into prayer_time_version of the user_settings row with id 0 only. If that row is
 * missing, nothing changes.
 */
public class UpdatePrayerTimeVersionCallable implements Callable<Integer> {
  public final int version;

  public final UserSettingsDaoImpl dao;

  public UpdatePrayerTimeVersionCallable(UserSettingsDaoImpl dao, int version) {
    this.dao = dao;
    this.version = version;
  }

  @Override
  public Integer call() throws Exception {
    final SupportSQLiteStatement _stmt = this.dao.prayerTimeVersionUpdate.acquire();
    _stmt.bindLong(1, version);
    this.dao.database.beginTransaction();
    try {
      // The result is returned only after setTransactionSuccessful() is reached. On an exception,
      // the finally block still runs.
      final Integer _result = _stmt.executeUpdateDelete();
      this.dao.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.dao.database.endTransaction();
      // Release the shared statement if it is the cached one
      final SharedSQLiteStatement _statement = this.dao.prayerTimeVersionUpdate;
      _statement.release(_stmt);
    }
  }
}
