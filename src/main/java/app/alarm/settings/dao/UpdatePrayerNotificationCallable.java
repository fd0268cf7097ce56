/*
 * Switches prayer-time notifications on the id 0 settings row by writing enabled as 1 or 0 to
 * is_prayer_times_notification_active. It returns the affected-row count, which is 0 when that row
 * does not exist yet.
 */
package app.alarm.settings.dao;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class UpdatePrayerNotificationCallable implements Callable<Integer> {
  public final boolean enabled;

  public final UserSettingsDaoImpl dao;

  public UpdatePrayerNotificationCallable(UserSettingsDaoImpl dao, boolean enabled) {
    this.dao = dao;
    this.enabled = enabled;
  }

  @Override
  public Integer call() throws Exception {
    // Acquired before beginTransaction() and released in finally after endTransaction(), so the
    // shared statement goes back even when the update throws.
    final SupportSQLiteStatement _stmt = this.dao.prayerNotificationUpdate.acquire();
    final int _tmp;
    _tmp = enabled ? 1 : 0;
    _stmt.bindLong(1, _tmp);
    this.dao.database.beginTransaction();
    try {
      final Integer _result = _stmt.executeUpdateDelete();
      this.dao.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.dao.database.endTransaction();
      // Release the shared statement if it is the cached one
      final SharedSQLiteStatement _statement = this.dao.prayerNotificationUpdate;
      _statement.release(_stmt);
    }
  }
}
