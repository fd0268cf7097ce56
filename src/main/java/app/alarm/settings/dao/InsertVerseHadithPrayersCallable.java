package app.alarm.settings.dao;

import androidx.room.EntityInsertionAdapter;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.VerseHadithPrayer;

/**
 * Inserts a list of VerseHadithPrayer rows inside one transaction and returns one id per
 * item.
 */
public class InsertVerseHadithPrayersCallable implements Callable<List<Long>> {
    public final VerseHadithPrayerDaoImpl verseHadithPrayerDaoImpl;
    public final List<VerseHadithPrayer> prayers;

    public InsertVerseHadithPrayersCallable(VerseHadithPrayerDaoImpl dao, List list) {
        this.verseHadithPrayerDaoImpl = dao;
        this.prayers = list;
    }

    @Override
    public List<Long> call() throws Exception {
        RoomDatabase database = this.verseHadithPrayerDaoImpl.database;
        database.beginTransaction();
        ArrayList ids;
        try {
            EntityInsertionAdapter adapter = this.verseHadithPrayerDaoImpl.insertionAdapter;
            // The adapter rebinds one shared statement for every item and releases it in its own
            // finally block whether or not an insert fails.
                ids = new ArrayList(prayers.size());
                int index = 0;
                for (Object prayer : prayers) {
                    // index keeps the ids in input order, so three items put their ids at positions 0,
                    // 1 and 2.
                    ids.add(index, Long.valueOf(adapter.insertAndReturnId(prayer)));
                    index++;
                }
            // An empty list still reaches setTransactionSuccessful() and returns an empty list.
            this.verseHadithPrayerDaoImpl.database.setTransactionSuccessful();
        } finally {
            this.verseHadithPrayerDaoImpl.database.endTransaction();
        }
        return ids;
    }
}
