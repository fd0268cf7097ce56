/*
 * Maps PrayerTime objects to and from the prayer_times table through Room and returns the reads as
 * RxJava types. The constructor builds an insertion adapter and an update adapter. Each turns one
 * entity into positional statement parameters, and both share one DateTimeConverter for the time
 * columns. InsertPrayerTimes and UpdatePrayerTimes reach these adapters and the database through
 * the public fields and wrap the work in a transaction. Each read binds a pooled RoomSQLiteQuery
 * and hands it to a QueryAllPrayerTimes callable, so the SQL runs only when the returned Single or
 * Maybe is subscribed, and runs again on each new subscription.
 */
package app.alarm.settings.dao;

import androidx.room.RoomSQLiteQuery;
import io.reactivex.Maybe;
import io.reactivex.Single;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

import app.cache.converters.DateTimeConverter;
import tr.gov.elbedor.namazvaktim.models.PrayerTime;

@SuppressWarnings("unchecked")
public final class PrayerTimeDaoImpl implements PrayerTimeDao {
    /**
     * Shared with the callables in this package, which open cursors and transactions on it
     * directly.
     */
    public final RoomDatabase database;

    /**
     * One instance serves both binders here and the cursor readers in QueryAllPrayerTimes and
     * QueryPrayerTime, so a time written as a long is read back by the same converter.
     */
    public final DateTimeConverter converter = new DateTimeConverter();

    /**
     * Used by InsertPrayerTimes, which calls insert once per entity inside its own transaction;
     * each call binds parameters 1 to 15 in the column order of the query below.
     */
    public final EntityInsertionAdapter<PrayerTime> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<PrayerTime> updateAdapter;

    public PrayerTimeDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {

            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes SQLite delete any existing row that conflicts on a
                // unique or primary key constraint and then insert this one, so a conflicting
                // insert replaces instead of failing. The fifteen placeholders are bound by
                // position, so the column list, the placeholder count and the bind order below
                // must change together.
                return "INSERT OR REPLACE INTO `prayer_times` (`id`,`lid`,`fajr`,`sun`,`dhuhr`,`asr`,`maghrib`,`isha`,`sunrise`,`sunset`,`qibla`,`gregorian_date`,`hijri_long`,`hijri_short`,`moon_position_bg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                PrayerTime entity = (PrayerTime) value;
                // The boxed id must be checked for null first, because passing a null Integer to
                // bindLong would unbox it and throw NullPointerException; for example id 5 binds 5
                // to ?1, and a null id binds SQL NULL.
                if (entity.getId() == null)
                    stmt.bindNull(1);
                else
                    stmt.bindLong(1, entity.getId());
                if (entity.getLid() == null)
                    stmt.bindNull(2);
                else
                    stmt.bindLong(2, entity.getLid());
                // Parameters 3 to 12 follow the column order fajr through gregorian_date; each
                // value goes through the converter first, and a null result is stored as SQL NULL.
                Long _tmp = converter.dateTimeToLong(entity.getFajrTime());
                if (_tmp == null)
                    stmt.bindNull(3);
                else
                    stmt.bindLong(3, _tmp);
                Long _tmp2 = converter.dateTimeToLong(entity.getSunTime());
                if (_tmp2 == null)
                    stmt.bindNull(4);
                else
                    stmt.bindLong(4, _tmp2);
                Long _tmp3 = converter.dateTimeToLong(entity.getDhuhrTime());
                if (_tmp3 == null)
                    stmt.bindNull(5);
                else
                    stmt.bindLong(5, _tmp3);
                Long _tmp4 = converter.dateTimeToLong(entity.getAsrTime());
                if (_tmp4 == null)
                    stmt.bindNull(6);
                else
                    stmt.bindLong(6, _tmp4);
                Long _tmp5 = converter.dateTimeToLong(entity.getMaghribTime());
                if (_tmp5 == null)
                    stmt.bindNull(7);
                else
                    stmt.bindLong(7, _tmp5);
                Long _tmp6 = converter.dateTimeToLong(entity.getIshaTime());
                if (_tmp6 == null)
                    stmt.bindNull(8);
                else
                    stmt.bindLong(8, _tmp6);
                Long _tmp7 = converter.dateTimeToLong(entity.getSunriseTime());
                if (_tmp7 == null)
                    stmt.bindNull(9);
                else
                    stmt.bindLong(9, _tmp7);
                Long _tmp8 = converter.dateTimeToLong(entity.getSunsetTime());
                if (_tmp8 == null)
                    stmt.bindNull(10);
                else
                    stmt.bindLong(10, _tmp8);
                Long _tmp9 = converter.dateTimeToLong(entity.getQiblaTime());
                if (_tmp9 == null)
                    stmt.bindNull(11);
                else
                    stmt.bindLong(11, _tmp9);
                Long _tmp10 = converter.dateTimeToLong(entity.getGregorianDate());
                if (_tmp10 == null)
                    stmt.bindNull(12);
                else
                    stmt.bindLong(12, _tmp10);
                // The three text columns are bound as strings, and a null becomes SQL NULL.
                if (entity.getHijriDateStr() == null)
                    stmt.bindNull(13);
                else
                    stmt.bindString(13, entity.getHijriDateStr());
                if (entity.getHijriDateShortStr() == null)
                    stmt.bindNull(14);
                else
                    stmt.bindString(14, entity.getHijriDateShortStr());
                if (entity.getMoonPositionBg() == null)
                    stmt.bindNull(15);
                else
                    stmt.bindString(15, entity.getMoonPositionBg());
            }

        };
        // Used by UpdatePrayerTimes through handleMultiple, which binds and runs this statement
        // once per entity.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                // Sixteen placeholders: the first fifteen set every column and the sixteenth
                // selects the row by id. Under UPDATE OR ABORT a constraint violation fails the
                // statement with an exception, which UpdatePrayerTimes lets escape before it marks
                // its transaction successful.
                return "UPDATE OR ABORT `prayer_times` SET `id` = ?,`lid` = ?,`fajr` = ?,`sun` = ?,`dhuhr` = ?,`asr` = ?,`maghrib` = ?,`isha` = ?,`sunrise` = ?,`sunset` = ?,`qibla` = ?,`gregorian_date` = ?,`hijri_long` = ?,`hijri_short` = ?,`moon_position_bg` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                // Parameters 1 to 15 are bound exactly as in the insertion adapter, so any change
                // to one binder must be made in both.
                PrayerTime entity = (PrayerTime) value;
                if (entity.getId() == null)
                    stmt.bindNull(1);
                else
                    stmt.bindLong(1, entity.getId());
                if (entity.getLid() == null)
                    stmt.bindNull(2);
                else
                    stmt.bindLong(2, entity.getLid());
                Long _tmp = converter.dateTimeToLong(entity.getFajrTime());
                if (_tmp == null)
                    stmt.bindNull(3);
                else
                    stmt.bindLong(3, _tmp);
                Long _tmp2 = converter.dateTimeToLong(entity.getSunTime());
                if (_tmp2 == null)
                    stmt.bindNull(4);
                else
                    stmt.bindLong(4, _tmp2);
                Long _tmp3 = converter.dateTimeToLong(entity.getDhuhrTime());
                if (_tmp3 == null)
                    stmt.bindNull(5);
                else
                    stmt.bindLong(5, _tmp3);
                Long _tmp4 = converter.dateTimeToLong(entity.getAsrTime());
                if (_tmp4 == null)
                    stmt.bindNull(6);
                else
                    stmt.bindLong(6, _tmp4);
                Long _tmp5 = converter.dateTimeToLong(entity.getMaghribTime());
                if (_tmp5 == null)
                    stmt.bindNull(7);
                else
                    stmt.bindLong(7, _tmp5);
                Long _tmp6 = converter.dateTimeToLong(entity.getIshaTime());
                if (_tmp6 == null)
                    stmt.bindNull(8);
                else
                    stmt.bindLong(8, _tmp6);
                Long _tmp7 = converter.dateTimeToLong(entity.getSunriseTime());
                if (_tmp7 == null)
                    stmt.bindNull(9);
                else
                    stmt.bindLong(9, _tmp7);
                Long _tmp8 = converter.dateTimeToLong(entity.getSunsetTime());
                if (_tmp8 == null)
                    stmt.bindNull(10);
                else
                    stmt.bindLong(10, _tmp8);
                Long _tmp9 = converter.dateTimeToLong(entity.getQiblaTime());
                if (_tmp9 == null)
                    stmt.bindNull(11);
                else
                    stmt.bindLong(11, _tmp9);
                Long _tmp10 = converter.dateTimeToLong(entity.getGregorianDate());
                if (_tmp10 == null)
                    stmt.bindNull(12);
                else
                    stmt.bindLong(12, _tmp10);
                if (entity.getHijriDateStr() == null)
                    stmt.bindNull(13);
                else
                    stmt.bindString(13, entity.getHijriDateStr());
                if (entity.getHijriDateShortStr() == null)
                    stmt.bindNull(14);
                else
                    stmt.bindString(14, entity.getHijriDateShortStr());
                if (entity.getMoonPositionBg() == null)
                    stmt.bindNull(15);
                else
                    stmt.bindString(15, entity.getMoonPositionBg());
                // The id is bound twice, as ?1 and ?16, so an entity with id 5 runs SET id = 5 ...
                // WHERE id = 5 and keeps its key. A null id binds NULL to the WHERE clause, and
                // because NULL = NULL is not true in SQL, no row is updated.
                if (entity.getId() == null)
                    stmt.bindNull(16);
                else
                    stmt.bindLong(16, entity.getId());
            }

        };
        // Allocated but never stored
        new AtomicBoolean(false);
    }

    /** The prayer times of one day (its midnight in millis) of one location; fails when there is no row. */
    public Single<PrayerTime> getPrayerTimeObservable(long date, int lid) {
        // A list query serves a single row: flattenAsObservable emits the rows one by one, and
        // firstOrError keeps the first or signals NoSuchElementException when the list is empty.
        // Any further matching rows are still read from the cursor and then dropped.
        return Single.fromCallable(new QueryAllPrayerTimes(this, dayQuery(date, lid))).flattenAsObservable(rows -> rows).firstOrError();
    }

    /** The prayer times of one day (its midnight in millis) of one location, or empty. */
    public Maybe<PrayerTime> getPrayerTime(long date, int lid) {
        // Same pipeline, except that firstElement completes the Maybe without a value when no row
        // matches instead of failing.
        return Single.fromCallable(new QueryAllPrayerTimes(this, dayQuery(date, lid))).flattenAsObservable(rows -> rows).firstElement();
    }

    /**
     * Builds the query shared by both single-day reads, with 1-based parameters as in SQLite. The
     * lid int is widened to a long for binding; for example, date d and lid 7 match rows where
     * gregorian_date = d and lid = 7.
     */
    private static RoomSQLiteQuery dayQuery(long date, int lid) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM prayer_times WHERE gregorian_date = ? AND lid = ?", 2);
        query.bindLong(1, date);
        query.bindLong(2, lid);
        return query;
    }

    /** The rows of the two given days (midnights in millis) of one location. */
    public Single<List<PrayerTime>> getCurrentAndTomorrowPrayerTimes(long today, long tomorrow, int lid) {
        // There is no ORDER BY, so the rows of the two days come back in whatever order SQLite
        // picks, and callers must tell them apart by gregorian_date. A day that is not stored has
        // no row, and a day with several stored rows returns all of them.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM prayer_times WHERE (gregorian_date = ? OR gregorian_date = ?) AND lid = ?", 3);
        query.bindLong(1, today);
        query.bindLong(2, tomorrow);
        query.bindLong(3, lid);
        // The list is returned as is, possibly empty; unlike the single-day reads, nothing here
        // requires a row.
        return Single.fromCallable(new QueryAllPrayerTimes(this, query));
    }
}
