package app.alarm.settings.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.VerseHadithPrayer;

/**
 * Maps every row to a VerseHadithPrayer, keeping cursor order.
 */
public class VerseHadithPrayersQuery implements Callable<List<VerseHadithPrayer>> {
    public final VerseHadithPrayerDaoImpl verseHadithPrayerDaoImpl;

    public final d0.t.h query;

    public VerseHadithPrayersQuery(VerseHadithPrayerDaoImpl verseHadithPrayerDaoImpl, d0.t.h query) {
        this.verseHadithPrayerDaoImpl = verseHadithPrayerDaoImpl;
        this.query = query;
    }

    @Override
    public List<VerseHadithPrayer> call() throws Exception {
        Cursor cursor = d0.t.m.b.a(this.verseHadithPrayerDaoImpl.database, this.query, false, null);
        try {
            int idIndex = d0.h.b.e.z(cursor, "id");
            int dayOfYearIndex = d0.h.b.e.z(cursor, "day_of_year");
            int languageIndex = d0.h.b.e.z(cursor, "language");
            int typeIndex = d0.h.b.e.z(cursor, "type");
            int contentIndex = d0.h.b.e.z(cursor, "content");
            int sourceIndex = d0.h.b.e.z(cursor, "source");
            int calendarFrontIndex = d0.h.b.e.z(cursor, "calendar_front");
            int calendarTitleIndex = d0.h.b.e.z(cursor, "calendar_title");
            int calendarContentIndex = d0.h.b.e.z(cursor, "calendar_content");
            int updateTimeIndex = d0.h.b.e.z(cursor, "update_time");
            // getCount only presizes the list. With no rows the result is an empty list, not null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                VerseHadithPrayer verseHadithPrayer = new VerseHadithPrayer();
                // id is read as a string, matching the bindString used for it in the insertion
                // adapter.
                verseHadithPrayer.setId(cursor.getString(idIndex));
                // day_of_year is the only column with an explicit null check, so a NULL stays null
                // instead of becoming a number.
                verseHadithPrayer.setDayOfYear(cursor.isNull(dayOfYearIndex) ? null : Integer.valueOf(cursor.getInt(dayOfYearIndex)));
                verseHadithPrayer.setLanguage(cursor.getString(languageIndex));
                verseHadithPrayer.setType(cursor.getString(typeIndex));
                verseHadithPrayer.setContent(cursor.getString(contentIndex));
                verseHadithPrayer.setSource(cursor.getString(sourceIndex));
                verseHadithPrayer.setCalendarFront(cursor.getString(calendarFrontIndex));
                verseHadithPrayer.setCalendarTitle(cursor.getString(calendarTitleIndex));
                verseHadithPrayer.setCalendarContent(cursor.getString(calendarContentIndex));
                verseHadithPrayer.setUpdateTime(cursor.getString(updateTimeIndex));
                arrayList.add(verseHadithPrayer);
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected.
    @Override
    public void finalize() {
        query.j();
    }
}
