/*
 * Runs one bound query and maps every row of its cursor into a VerseHadithPrayer, in cursor order.
 * The dao supplies only the database; no converter is used, because every column except
 * day_of_year is read as text. The cursor is closed on every path, and the query is released when
 * the callable is finalized.
 */
package app.alarm.settings.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.VerseHadithPrayer;

@SuppressWarnings("unchecked, deprecation")
public class QueryVerseHadithPrayers implements Callable<List<VerseHadithPrayer>> {
    public final VerseHadithPrayerDaoImpl dao;

    public final RoomSQLiteQuery query;

    public QueryVerseHadithPrayers(VerseHadithPrayerDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<VerseHadithPrayer> call() throws Exception {
        // The live cursor is read directly, with maybeCopy false and no cancellation signal.
        final Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            // All ten column positions are resolved before the first row, so a result missing any
            // of them throws IllegalArgumentException even when it has no rows.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfDayOfYear = CursorUtil.getColumnIndexOrThrow(cursor, "day_of_year");
            final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(cursor, "language");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            final int _cursorIndexOfCalendarFront = CursorUtil.getColumnIndexOrThrow(cursor, "calendar_front");
            final int _cursorIndexOfCalendarTitle = CursorUtil.getColumnIndexOrThrow(cursor, "calendar_title");
            final int _cursorIndexOfCalendarContent = CursorUtil.getColumnIndexOrThrow(cursor, "calendar_content");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            // An empty result gives an empty list, not null.
            final List<VerseHadithPrayer> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final VerseHadithPrayer _item;
                _item = new VerseHadithPrayer();
                final String _tmpId;
                // The id is text here, unlike the integer ids of prayer_times, and getString gives
                // null for NULL.
                _tmpId = cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                // day_of_year is the only numeric column, so it alone needs isNull before getInt
                // to keep NULL as null.
                final Integer _tmpDayOfYear;
                if (cursor.isNull(_cursorIndexOfDayOfYear)) {
                    _tmpDayOfYear = null;
                } else {
                    _tmpDayOfYear = cursor.getInt(_cursorIndexOfDayOfYear);
                }
                _item.setDayOfYear(_tmpDayOfYear);
                final String _tmpLanguage;
                _tmpLanguage = cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final String _tmpType;
                _tmpType = cursor.getString(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpContent;
                _tmpContent = cursor.getString(_cursorIndexOfContent);
                _item.setContent(_tmpContent);
                final String _tmpSource;
                _tmpSource = cursor.getString(_cursorIndexOfSource);
                _item.setSource(_tmpSource);
                final String _tmpCalendarFront;
                _tmpCalendarFront = cursor.getString(_cursorIndexOfCalendarFront);
                _item.setCalendarFront(_tmpCalendarFront);
                final String _tmpCalendarTitle;
                _tmpCalendarTitle = cursor.getString(_cursorIndexOfCalendarTitle);
                _item.setCalendarTitle(_tmpCalendarTitle);
                final String _tmpCalendarContent;
                _tmpCalendarContent = cursor.getString(_cursorIndexOfCalendarContent);
                _item.setCalendarContent(_tmpCalendarContent);
                // update_time is kept as the stored string, with no conversion.
                final String _tmpUpdateTime;
                _tmpUpdateTime = cursor.getString(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        // Returns the query to Room's pool on finalization rather than after call.
        query.release();
    }
}
