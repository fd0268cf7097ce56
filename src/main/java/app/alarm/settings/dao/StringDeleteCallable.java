package app.alarm.settings.dao;

import java.util.concurrent.Callable;

public class StringDeleteCallable implements Callable<Integer> {
  public final String value;

  public final UserSettingsDaoImpl __db;

  public StringDeleteCallable(final UserSettingsDaoImpl __db, String value) {
    this.__db = __db;
    this.value = value;
  }

  @Override
  public Integer call() throws Exception {
    // A null value binds SQL NULL, because bindString rejects null.
    final d0.v.a.f.f _stmt = __db.sunBgUpdate.a();
    int _argIndex = 1;
    if (value == null) {
      _stmt.a.bindNull(_argIndex);
    } else {
      _stmt.a.bindString(_argIndex, value);
    }
    __db.database.c();
    final Integer _result;
    try {
      _result = _stmt.b();
      __db.database.j();
    } catch (Throwable _error) {
      __db.database.f();
      __db.sunBgUpdate.d(_stmt);
      throw _error;
    }
    __db.database.f();
    // hand the shared statement back so it can be reused
    if (_stmt == __db.sunBgUpdate.c) {
      __db.sunBgUpdate.a.set(false);
    }
    return _result;
  }
}
