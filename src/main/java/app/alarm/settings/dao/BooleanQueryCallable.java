/*
 * Runs a single-value query on the settings DAO's database and turns the first column of the first
 * row into a Boolean, with any nonzero integer giving true and zero giving false. The cursor is
 * closed on every path, and the query is kept until the callable is finalized.
 */
package app.alarm.settings.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;

import java.util.concurrent.Callable;

public class BooleanQueryCallable implements Callable<Boolean>{
    public final UserSettingsDaoImpl settingsDao;

    public final RoomSQLiteQuery query;

    public BooleanQueryCallable(UserSettingsDaoImpl userSettingsDaoImpl, RoomSQLiteQuery query) {
        this.settingsDao = userSettingsDaoImpl;
        this.query = query;
    }

    @Override
    public Boolean call() throws Exception {
        Cursor cursor = DBUtil.query(this.settingsDao.database, this.query, false, null);
        try {
            Boolean result = null;
            if (cursor.moveToFirst()) {
                // Column 0 is read by position, so the query's first selected column decides the
                // answer; for example, a stored 2 gives true and a stored 0 gives false.
                Integer value = cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0));
                if (value != null) {
                    boolean nonZero = false;
                    if (value.intValue() != 0) {
                        nonZero = true;
                    }
                    result = Boolean.valueOf(nonZero);
                }
            }
            // An empty result and a NULL in column 0 both leave result null. Both raise
            // EmptyResultSetException rather than returning false.
            if (result != null) {
                return result;
            }
            throw new EmptyResultSetException("Query returned empty result set: " + this.query.getSql());
        } finally {
            cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected.
    @Override
    public void finalize() {
        query.release();
    }
}
