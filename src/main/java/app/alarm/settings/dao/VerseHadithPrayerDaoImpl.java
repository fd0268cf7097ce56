/*
 * Holds the database handle and the insertion adapter used to write VerseHadithPrayer rows into
 * verses_hadiths_prayers. The adapter supplies the INSERT OR REPLACE text and a bind step that
 * copies ten fields into the statement's ten positional parameters, in the order of the column
 * list. InsertVerseHadithPrayersCallable reuses this adapter for each item inside its own
 * transaction.
 */
package app.alarm.settings.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.RoomDatabase;

import tr.gov.elbedor.namazvaktim.models.VerseHadithPrayer;

public final class VerseHadithPrayerDaoImpl implements VersesHadithsDao {
    public final RoomDatabase database;
    /**
     * There is one adapter per DAO, and the statement it prepares from createQuery is rebound for
     * every inserted row.
     */
    public final EntityInsertionAdapter<VerseHadithPrayer> insertionAdapter;

    public VerseHadithPrayerDaoImpl(RoomDatabase roomDatabase) {
    this.database = roomDatabase;
    this.insertionAdapter = new EntityInsertionAdapter<VerseHadithPrayer>(roomDatabase) {
                @Override
                public String createQuery() {
                    // Because of OR REPLACE, a row that conflicts with an existing one on a
                    // uniqueness constraint replaces it rather than raising an error, so inserting
                    // the same records again overwrites them.
                    return "INSERT OR REPLACE INTO `verses_hadiths_prayers` (`id`,`day_of_year`,`language`,`type`,`content`,`source`,`calendar_front`,`calendar_title`,`calendar_content`,`update_time`) VALUES (?,?,?,?,?,?,?,?,?,?)";
                }

                @Override
                public void bind(SupportSQLiteStatement statement, VerseHadithPrayer verseHadithPrayer) {
                    if (verseHadithPrayer.getId() == null) {
                        statement.bindNull(1);
                    } else {
                        String id = verseHadithPrayer.getId();
                        statement.bindString(1, id);
                    }
                    if (verseHadithPrayer.getDayOfYear() == null) {
                        statement.bindNull(2);
                    } else {
                        // day_of_year is the only numeric field; its Integer is widened to long
                        // for bindLong, so 45 binds as 45L.
                        long dayOfYear = verseHadithPrayer.getDayOfYear().intValue();
                        statement.bindLong(2, dayOfYear);
                    }
                    if (verseHadithPrayer.getLanguage() == null) {
                        statement.bindNull(3);
                    } else {
                        String language = verseHadithPrayer.getLanguage();
                        statement.bindString(3, language);
                    }
                    if (verseHadithPrayer.getType() == null) {
                        statement.bindNull(4);
                    } else {
                        String type = verseHadithPrayer.getType();
                        statement.bindString(4, type);
                    }
                    if (verseHadithPrayer.getContent() == null) {
                        statement.bindNull(5);
                    } else {
                        String content = verseHadithPrayer.getContent();
                        statement.bindString(5, content);
                    }
                    if (verseHadithPrayer.getSource() == null) {
                        statement.bindNull(6);
                    } else {
                        String source = verseHadithPrayer.getSource();
                        statement.bindString(6, source);
                    }
                    if (verseHadithPrayer.getCalendarFront() == null) {
                        statement.bindNull(7);
                    } else {
                        String calendarFront = verseHadithPrayer.getCalendarFront();
                        statement.bindString(7, calendarFront);
                    }
                    if (verseHadithPrayer.getCalendarTitle() == null) {
                        statement.bindNull(8);
                    } else {
                        String calendarTitle = verseHadithPrayer.getCalendarTitle();
                        statement.bindString(8, calendarTitle);
                    }
                    if (verseHadithPrayer.getCalendarContent() == null) {
                        statement.bindNull(9);
                    } else {
                        String calendarContent = verseHadithPrayer.getCalendarContent();
                        statement.bindString(9, calendarContent);
                    }
                    // update_time is bound as a string, not converted to a number.
                    if (verseHadithPrayer.getUpdateTime() == null) {
                        statement.bindNull(10);
                    } else {
                        String updateTime = verseHadithPrayer.getUpdateTime();
                        statement.bindString(10, updateTime);
                    }
                }
            };
        }
}
