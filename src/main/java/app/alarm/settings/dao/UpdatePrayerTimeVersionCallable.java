package app.alarm.settings.dao;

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
    final d0.v.a.f.f _stmt = this.dao.prayerTimeVersionUpdate.a();
    _stmt.a.bindLong(1, version);
    this.dao.database.c();
    try {
      // The result is returned only after j() is reached. On an exception, the finally block still
      // runs.
      final Integer _result = _stmt.b();
      this.dao.database.j();
      return _result;
    } finally {
      this.dao.database.f();
      // Release the shared statement if it is the cached one
      final d0.t.k _statement = this.dao.prayerTimeVersionUpdate;
      if (_stmt == _statement.c) {
        _statement.a.set(false);
      }
    }
  }
}
