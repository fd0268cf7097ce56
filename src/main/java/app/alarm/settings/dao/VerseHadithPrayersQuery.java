/*
 * Reads all rows of a VerseHadithPrayer query into a list through the DAO's database, mapping each
 * row to a new object field by field. Column positions are found by name once before the loop, the
 * cursor is closed on every path, and the held query is released on finalization.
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

public class VerseHadithPrayersQuery implements Callable<List<VerseHadithPrayer>> {
    public final VerseHadithPrayerDaoImpl verseHadithPrayerDaoImpl;

    public final RoomSQLiteQuery query;

    public VerseHadithPrayersQuery(VerseHadithPrayerDaoImpl verseHadithPrayerDaoImpl, RoomSQLiteQuery query) {
        this.verseHadithPrayerDaoImpl = verseHadithPrayerDaoImpl;
        this.query = query;
    }

    @Override
    public List<VerseHadithPrayer> call() throws Exception {
        Cursor cursor = DBUtil.query(this.verseHadithPrayerDaoImpl.database, this.query, false, null);
        try {
            // Each of the ten names must appear in the result, or the lookup throws before any row
            // is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int dayOfYearIndex = CursorUtil.getColumnIndexOrThrow(cursor, "day_of_year");
            int languageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "language");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int sourceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            int calendarFrontIndex = CursorUtil.getColumnIndexOrThrow(cursor, "calendar_front");
            int calendarTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "calendar_title");
            int calendarContentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "calendar_content");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            // An empty result returns an empty list, not null.
            ArrayList verseHadithPrayers = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                VerseHadithPrayer verseHadithPrayer = new VerseHadithPrayer();
                // id is copied as a string, matching the text binding used by the insertion
                // adapter.
                verseHadithPrayer.setId(cursor.getString(idIndex));
                // day_of_year is the one column with an explicit null check, so SQL NULL becomes a
                // null Integer rather than 0.
                verseHadithPrayer.setDayOfYear(cursor.isNull(dayOfYearIndex) ? null : Integer.valueOf(cursor.getInt(dayOfYearIndex)));
                // The remaining text columns pass through getString, where a NULL comes back as a
                // null string.
                verseHadithPrayer.setLanguage(cursor.getString(languageIndex));
                verseHadithPrayer.setType(cursor.getString(typeIndex));
                verseHadithPrayer.setContent(cursor.getString(contentIndex));
                verseHadithPrayer.setSource(cursor.getString(sourceIndex));
                verseHadithPrayer.setCalendarFront(cursor.getString(calendarFrontIndex));
                verseHadithPrayer.setCalendarTitle(cursor.getString(calendarTitleIndex));
                verseHadithPrayer.setCalendarContent(cursor.getString(calendarContentIndex));
                verseHadithPrayer.setUpdateTime(cursor.getString(updateTimeIndex));
                // Items are appended in cursor order, so any sort in the SQL is kept.
                verseHadithPrayers.add(verseHadithPrayer);
            }
            return verseHadithPrayers;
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
