package app.alarm.settings.dao;

import java.util.concurrent.Callable;

/**
 * Runs the owner's statement once with id bound at index 1, where a null id binds SQL NULL, and
 * returns the Integer from _stmt.b().
 */
public class IdQueryCallable implements Callable {
    public final UserSettingsDaoImpl owner;
    public final String id;

    public IdQueryCallable(UserSettingsDaoImpl owner, String str) {
        this.owner = owner;
        this.id = str;
    }

    @Override
    public Object call() throws Exception {
        d0.v.a.f.f _stmt = this.owner.statement.a();
        String _tmp = this.id;
        if (_tmp == null) {
            _stmt.a.bindNull(1);
        } else {
            _stmt.a.bindString(1, _tmp);
        }
        this.owner.database.c();
        Integer _result;
        try {
            _result = _stmt.b();
            this.owner.database.j();
        } catch (Throwable th) {
            // On failure, f() and statement.d(_stmt) both run before the original Throwable is
            // rethrown.
            this.owner.database.f();
            this.owner.statement.d(_stmt);
            throw th;
        }
        this.owner.database.f();
        d0.t.k sharedStatement = this.owner.statement;
        // Release the shared statement
        if (_stmt == sharedStatement.c) {
            sharedStatement.a.set(false);
        }
        return _result;
    }
}
