package app.alarm.settings.dao;

import java.util.concurrent.Callable;

/**
 * Changes is_monthly_prayer_times_active on the user_settings row with id 0 only.
 */
public class UpdateMonthlyPrayerTimesCallable implements Callable<Integer> {
  public final boolean enabled;

  public final UserSettingsDaoImpl dao;

  public UpdateMonthlyPrayerTimesCallable(UserSettingsDaoImpl dao, boolean enabled) {
    this.dao = dao;
    this.enabled = enabled;
  }

  @Override
  public Integer call() throws Exception {
    final d0.v.a.f.f _stmt = this.dao.monthlyPrayerTimesUpdate.a();
    final int _tmp;
    // true is stored as 1 and false as 0, the same encoding the adapters use for this column.
    _tmp = enabled ? 1 : 0;
    _stmt.a.bindLong(1, _tmp);
    this.dao.database.c();
    try {
      final Integer _result = _stmt.b();
      this.dao.database.j();
      return _result;
    } finally {
      this.dao.database.f();
      // Release the shared statement if it is the cached one
      final d0.t.k _statement = this.dao.monthlyPrayerTimesUpdate;
      if (_stmt == _statement.c) {
        _statement.a.set(false);
      }
    }
  }
}
