/*
 * Builds, opens and checks the Room database of six data tables (user_settings, locations,
 * prayer_times, alarm_settings, verses_hadiths_prayers, prayer_time_version) plus Room's master
 * table, and hands out one data-access object of each kind. createOpenHelper wraps a
 * SchemaDelegate in a RoomOpenHelper. That delegate creates the tables on a fresh file, turns on
 * foreign keys each time a connection opens, and compares every existing table with the expected
 * layout. prayer_times and alarm_settings point at locations through lid. The DAO getters build
 * their objects lazily under this instance's lock, and clearAllTables empties every table in one
 * transaction off the main thread.
 */
package tr.gov.elbedor.namazvaktim.database;

import android.content.Context;

import app.alarm.settings.dao.AlarmSettingsDaoImpl;
import app.alarm.settings.dao.LocationDao;
import app.alarm.settings.dao.LocationDaoImpl;
import app.alarm.settings.dao.PrayerTimeDaoImpl;
import app.alarm.settings.dao.AlarmSettingsDao;
import app.alarm.settings.dao.PrayerTimeDao;
import app.alarm.settings.dao.UserSettingsDaoImpl;
import app.alarm.settings.dao.VerseHadithPrayerDaoImpl;
import app.alarm.settings.dao.VersesHadithsDao;
import app.alarm.settings.dao.UserSettingsDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database class that overrides the open helper, invalidation tracker, clear operation
 * and DAO getters. Every method below works against the same six table names, so adding or
 * renaming a table means changing createAllTables, dropAllTables, onValidateSchema, clearAllTables
 * and createInvalidationTracker together.
 */
public final class NVDatabase_Impl extends NVDatabase {
    /**
     * Cached DAO instances, one per kind. Each stays null until its getter first runs and is then
     * written once, under the lock on this object. Being volatile lets the getter's unlocked first
     * read see a fully built object.
     */
    public volatile AlarmSettingsDaoImpl alarmSettingsDao;
    public volatile LocationDaoImpl locationDao;
    public volatile PrayerTimeDaoImpl prayerTimeDao;
    public volatile UserSettingsDaoImpl userSettingsDao;
    public volatile VerseHadithPrayerDaoImpl verseHadithDao;

    /* Creates the schema and checks the existing tables against the expected one. */
    public class SchemaDelegate extends RoomOpenHelper.Delegate {
        /**
         * version is the schema version handed to RoomOpenHelper.Delegate. createOpenHelper passes
         * 1.
         */
        public SchemaDelegate(int version) {
            super(version);
        }

        /**
         * Creates every table, then the master row. IF NOT EXISTS makes a rerun harmless, but it
         * also leaves an existing table with an older definition untouched. Only the check in
         * onValidateSchema catches that.
         */
        @Override
        public void createAllTables(SupportSQLiteDatabase db) {
            // user_settings keys on id. The seven number and flag columns are NOT NULL, while the
            // six *_bg texts may be null. onValidateSchema mirrors exactly these flags.
            db.execSQL("CREATE TABLE IF NOT EXISTS `user_settings` (`id` INTEGER NOT NULL, `default_language` INTEGER NOT NULL, `voice` INTEGER NOT NULL, `prayer_time_version` INTEGER NOT NULL, `is_prayer_times_notification_active` INTEGER NOT NULL, `is_silent_mode_active` INTEGER NOT NULL, `is_monthly_prayer_times_active` INTEGER NOT NULL, `fajr_bg` TEXT, `sun_bg` TEXT, `dhuhr_bg` TEXT, `asr_bg` TEXT, `maghrib_bg` TEXT, `isha_bg` TEXT, PRIMARY KEY(`id`))");
            // `order` is quoted with backticks because ORDER is an SQL keyword. locations is the
            // parent table that both prayer_times and alarm_settings reference through lid.
            db.execSQL("CREATE TABLE IF NOT EXISTS `locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `remote_location_id` INTEGER, `time_zone` TEXT, `district` TEXT, `city` TEXT, `country` TEXT, `order` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL)");
            // Each prayer row points to a location through lid. The constraint is DEFERRABLE
            // INITIALLY DEFERRED, so a missing parent is only reported at commit, and deleting the
            // location deletes the row. lid itself may be null here, and a null lid is not checked
            // against locations.
            db.execSQL("CREATE TABLE IF NOT EXISTS `prayer_times` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `lid` INTEGER, `fajr` INTEGER, `sun` INTEGER, `dhuhr` INTEGER, `asr` INTEGER, `maghrib` INTEGER, `isha` INTEGER, `sunrise` INTEGER, `sunset` INTEGER, `qibla` INTEGER, `gregorian_date` INTEGER, `hijri_long` TEXT, `hijri_short` TEXT, `moon_position_bg` TEXT, FOREIGN KEY(`lid`) REFERENCES `locations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
            // Index on lid so lookups and cascade deletes by location need not scan the whole
            // table. onValidateSchema expects it under this exact name.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_prayer_times_lid` ON `prayer_times` (`lid`)");
            // 32 columns: id, lid, then five groups of six per-prayer values (minutes before,
            // on-time type, before-time type, on-time sound, before-time sound). Unlike in
            // prayer_times, lid is NOT NULL here, so every alarm row must belong to a location.
            db.execSQL("CREATE TABLE IF NOT EXISTS `alarm_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `lid` INTEGER NOT NULL, `fajr_min_before_time` INTEGER NOT NULL, `sun_min_before_time` INTEGER NOT NULL, `dhuhr_min_before_time` INTEGER NOT NULL, `asr_min_before_time` INTEGER NOT NULL, `maghrib_min_before_time` INTEGER NOT NULL, `isha_min_before_time` INTEGER NOT NULL, `fajr_alarm_type_on_time` INTEGER NOT NULL, `sun_alarm_type_on_time` INTEGER NOT NULL, `dhuhr_alarm_type_on_time` INTEGER NOT NULL, `maghrib_alarm_type_on_time` INTEGER NOT NULL, `asr_alarm_type_on_time` INTEGER NOT NULL, `isha_alarm_type_on_time` INTEGER NOT NULL, `fajr_alarm_type_before_time` INTEGER NOT NULL, `sun_alarm_type_before_time` INTEGER NOT NULL, `dhuhr_alarm_type_before_time` INTEGER NOT NULL, `asr_alarm_type_before_time` INTEGER NOT NULL, `maghrib_alarm_type_before_time` INTEGER NOT NULL, `isha_alarm_type_before_time` INTEGER NOT NULL, `fajr_sound_path_on_time` TEXT NOT NULL, `sun_sound_path_on_time` TEXT NOT NULL, `dhuhr_sound_path_on_time` TEXT NOT NULL, `asr_sound_path_on_time` TEXT NOT NULL, `maghrib_sound_path_on_time` TEXT NOT NULL, `isha_sound_path_on_time` TEXT NOT NULL, `fajr_sound_path_before_time` TEXT NOT NULL, `sun_sound_path_before_time` TEXT NOT NULL, `dhuhr_sound_path_before_time` TEXT NOT NULL, `asr_sound_path_before_time` TEXT NOT NULL, `maghrib_sound_path_before_time` TEXT NOT NULL, `isha_sound_path_before_time` TEXT NOT NULL, FOREIGN KEY(`lid`) REFERENCES `locations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_alarm_settings_lid` ON `alarm_settings` (`lid`)");
            // Keyed by a TEXT id rather than a number, so the caller must supply it, and NOT NULL
            // rejects a row without one.
            db.execSQL("CREATE TABLE IF NOT EXISTS `verses_hadiths_prayers` (`id` TEXT NOT NULL, `day_of_year` INTEGER, `language` TEXT, `type` TEXT, `content` TEXT, `source` TEXT, `calendar_front` TEXT, `calendar_title` TEXT, `calendar_content` TEXT, `update_time` TEXT, PRIMARY KEY(`id`))");
            // Non-unique index on day_of_year, so several rows may share the same day value.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_verses_hadiths_prayers_day_of_year` ON `verses_hadiths_prayers` (`day_of_year`)");
            // updateTime is the one camel-case column. The check in onValidateSchema spells it the
            // same way, so a rename has to change both places.
            db.execSQL("CREATE TABLE IF NOT EXISTS `prayer_time_version` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `version` INTEGER NOT NULL, `updateTime` INTEGER)");
            // room_master_table is created last and holds one row whose identity_hash Room reads
            // back when the file is opened again.
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // INSERT OR REPLACE keeps a single row 42 across reruns instead of failing on a
            // duplicate key. This string must stay identical to the identity hash in
            // createOpenHelper.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9756391f630c465ed2bf0635d8e3a30c')");
        }

        /**
         * Drops the six data tables but leaves room_master_table in place and runs no callbacks.
         * When createAllTables runs again, its INSERT OR REPLACE overwrites the old master row.
         */
        @Override
        public void dropAllTables(SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `user_settings`");
            db.execSQL("DROP TABLE IF EXISTS `locations`");
            db.execSQL("DROP TABLE IF EXISTS `prayer_times`");
            db.execSQL("DROP TABLE IF EXISTS `alarm_settings`");
            db.execSQL("DROP TABLE IF EXISTS `verses_hadiths_prayers`");
            db.execSQL("DROP TABLE IF EXISTS `prayer_time_version`");
        }

        /**
         * Runs only when a new file's tables have just been made. It forwards to each registered
         * callback in list order, and the null check skips the loop when there is no list.
         */
        @Override
        protected void onCreate(SupportSQLiteDatabase db) {
            if (mCallbacks != null) {
                for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                    mCallbacks.get(i).onCreate(db);
                }
            }
        }

        /**
         * Turns foreign keys on for every connection, so that deleting a location deletes its
         * prayer times and alarm settings (ON DELETE CASCADE).
         */
        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            // Stores the connection before anything else, so the base class holds it while the
            // invalidation tracker is set up on this same connection.
            mDatabase = db;
            db.execSQL("PRAGMA foreign_keys = ON");
            internalInitInvalidationTracker(db);
            // Callbacks run last, so they already see foreign keys switched on and the tracker
            // ready.
            if (mCallbacks != null) {
                for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                    mCallbacks.get(i).onOpen(db);
                }
            }
        }

        /**
         * Checks the six tables in a fixed order and stops at the first mismatch, returning false
         * with the expected and found layouts. Tables after the failing one go unchecked, so a
         * report names only one table. Each TableInfo.Column takes the name, type, not-null flag,
         * primary-key position (1 for the key, 0 otherwise), default value and origin.
         */
        @Override
        public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            // The capacity of 13 equals the column count. A column that is missing, extra or
            // differently declared in the file makes the two TableInfo objects unequal.
            HashMap userSettingsColumns = new HashMap(13);
            // id: not null with primary-key position 1, matching PRIMARY KEY(`id`) together with
            // the NOT NULL in the CREATE statement.
            userSettingsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            userSettingsColumns.put("default_language", new TableInfo.Column("default_language", "INTEGER", true, 0, null, 1));
            userSettingsColumns.put("voice", new TableInfo.Column("voice", "INTEGER", true, 0, null, 1));
            userSettingsColumns.put("prayer_time_version", new TableInfo.Column("prayer_time_version", "INTEGER", true, 0, null, 1));
            userSettingsColumns.put("is_prayer_times_notification_active", new TableInfo.Column("is_prayer_times_notification_active", "INTEGER", true, 0, null, 1));
            userSettingsColumns.put("is_silent_mode_active", new TableInfo.Column("is_silent_mode_active", "INTEGER", true, 0, null, 1));
            userSettingsColumns.put("is_monthly_prayer_times_active", new TableInfo.Column("is_monthly_prayer_times_active", "INTEGER", true, 0, null, 1));
            // The *_bg columns pass false for not null because the CREATE statement declares them
            // plain TEXT.
            userSettingsColumns.put("fajr_bg", new TableInfo.Column("fajr_bg", "TEXT", false, 0, null, 1));
            userSettingsColumns.put("sun_bg", new TableInfo.Column("sun_bg", "TEXT", false, 0, null, 1));
            userSettingsColumns.put("dhuhr_bg", new TableInfo.Column("dhuhr_bg", "TEXT", false, 0, null, 1));
            userSettingsColumns.put("asr_bg", new TableInfo.Column("asr_bg", "TEXT", false, 0, null, 1));
            userSettingsColumns.put("maghrib_bg", new TableInfo.Column("maghrib_bg", "TEXT", false, 0, null, 1));
            userSettingsColumns.put("isha_bg", new TableInfo.Column("isha_bg", "TEXT", false, 0, null, 1));
            // user_settings has neither foreign keys nor indices, so both sets are empty.
            // TableInfo.read builds the found side from the file itself.
            TableInfo userSettingsExpected = new TableInfo("user_settings", userSettingsColumns, new HashSet(0), new HashSet(0));
            TableInfo userSettingsFound = TableInfo.read(db, "user_settings");
            // The message names the table and its model class and prints both layouts, so a failed
            // open shows which part differs.
            if (!userSettingsExpected.equals(userSettingsFound)) {
                return new RoomOpenHelper.ValidationResult(false, "user_settings(tr.gov.elbedor.namazvaktim.models.UserSettings).\n Expected:\n" + userSettingsExpected + "\n Found:\n" + userSettingsFound);
            }
            HashMap locationsColumns = new HashMap(9);
            // id is nullable here because the CREATE statement gives INTEGER PRIMARY KEY
            // AUTOINCREMENT without NOT NULL. Adding NOT NULL there would need true here too, as
            // prayer_time_version's id shows.
            locationsColumns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            locationsColumns.put("remote_location_id", new TableInfo.Column("remote_location_id", "INTEGER", false, 0, null, 1));
            locationsColumns.put("time_zone", new TableInfo.Column("time_zone", "TEXT", false, 0, null, 1));
            locationsColumns.put("district", new TableInfo.Column("district", "TEXT", false, 0, null, 1));
            locationsColumns.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
            locationsColumns.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
            // order is the only NOT NULL column of locations.
            locationsColumns.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
            locationsColumns.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, 1));
            locationsColumns.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, 1));
            TableInfo locationsExpected = new TableInfo("locations", locationsColumns, new HashSet(0), new HashSet(0));
            TableInfo locationsFound = TableInfo.read(db, "locations");
            if (!locationsExpected.equals(locationsFound)) {
                return new RoomOpenHelper.ValidationResult(false, "locations(tr.gov.elbedor.namazvaktim.models.MyLocation).\n Expected:\n" + locationsExpected + "\n Found:\n" + locationsFound);
            }
            HashMap prayerTimesColumns = new HashMap(15);
            prayerTimesColumns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            // lid is nullable, matching prayer_times' CREATE statement. The alarm_settings check
            // below expects its lid to be not null instead.
            prayerTimesColumns.put("lid", new TableInfo.Column("lid", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("fajr", new TableInfo.Column("fajr", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("sun", new TableInfo.Column("sun", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("dhuhr", new TableInfo.Column("dhuhr", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("asr", new TableInfo.Column("asr", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("maghrib", new TableInfo.Column("maghrib", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("isha", new TableInfo.Column("isha", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("sunrise", new TableInfo.Column("sunrise", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("sunset", new TableInfo.Column("sunset", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("qibla", new TableInfo.Column("qibla", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("gregorian_date", new TableInfo.Column("gregorian_date", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("hijri_long", new TableInfo.Column("hijri_long", "TEXT", false, 0, null, 1));
            prayerTimesColumns.put("hijri_short", new TableInfo.Column("hijri_short", "TEXT", false, 0, null, 1));
            prayerTimesColumns.put("moon_position_bg", new TableInfo.Column("moon_position_bg", "TEXT", false, 0, null, 1));
            // One foreign key, with its arguments in the order referenced table, on delete, on
            // update, child columns, parent columns. It gives lid to locations.id with CASCADE and
            // NO ACTION, matching the FOREIGN KEY clause in createAllTables.
            HashSet prayerTimesForeignKeys = new HashSet(1);
            prayerTimesForeignKeys.add(new TableInfo.ForeignKey("locations", "CASCADE", "NO ACTION", Arrays.asList("lid"), Arrays.asList("id")));
            HashSet prayerTimesIndices = new HashSet(1);
            // false marks the index as non-unique. Its name and column must match the CREATE INDEX
            // statement, or validation fails.
            prayerTimesIndices.add(new TableInfo.Index("index_prayer_times_lid", false, Arrays.asList("lid")));
            TableInfo prayerTimesExpected = new TableInfo("prayer_times", prayerTimesColumns, prayerTimesForeignKeys, prayerTimesIndices);
            TableInfo prayerTimesFound = TableInfo.read(db, "prayer_times");
            if (!prayerTimesExpected.equals(prayerTimesFound)) {
                return new RoomOpenHelper.ValidationResult(false, "prayer_times(tr.gov.elbedor.namazvaktim.models.PrayerTime).\n Expected:\n" + prayerTimesExpected + "\n Found:\n" + prayerTimesFound);
            }
            // 32 columns: id and lid, then five groups of six per-prayer values. The capacity
            // equals that count.
            HashMap alarmSettingsColumns = new HashMap(32);
            alarmSettingsColumns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            alarmSettingsColumns.put("lid", new TableInfo.Column("lid", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("fajr_min_before_time", new TableInfo.Column("fajr_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("sun_min_before_time", new TableInfo.Column("sun_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("dhuhr_min_before_time", new TableInfo.Column("dhuhr_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("asr_min_before_time", new TableInfo.Column("asr_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("maghrib_min_before_time", new TableInfo.Column("maghrib_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("isha_min_before_time", new TableInfo.Column("isha_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("fajr_alarm_type_on_time", new TableInfo.Column("fajr_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("sun_alarm_type_on_time", new TableInfo.Column("sun_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("dhuhr_alarm_type_on_time", new TableInfo.Column("dhuhr_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            // maghrib comes before asr in this group, as it does in the CREATE statement. The map
            // is keyed by name, so the order of these put calls does not affect the comparison.
            alarmSettingsColumns.put("maghrib_alarm_type_on_time", new TableInfo.Column("maghrib_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("asr_alarm_type_on_time", new TableInfo.Column("asr_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("isha_alarm_type_on_time", new TableInfo.Column("isha_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("fajr_alarm_type_before_time", new TableInfo.Column("fajr_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("sun_alarm_type_before_time", new TableInfo.Column("sun_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("dhuhr_alarm_type_before_time", new TableInfo.Column("dhuhr_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("asr_alarm_type_before_time", new TableInfo.Column("asr_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("maghrib_alarm_type_before_time", new TableInfo.Column("maghrib_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("isha_alarm_type_before_time", new TableInfo.Column("isha_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            // The sound path columns are TEXT NOT NULL, so every alarm row must hold a string in
            // all twelve of them.
            alarmSettingsColumns.put("fajr_sound_path_on_time", new TableInfo.Column("fajr_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("sun_sound_path_on_time", new TableInfo.Column("sun_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("dhuhr_sound_path_on_time", new TableInfo.Column("dhuhr_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("asr_sound_path_on_time", new TableInfo.Column("asr_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("maghrib_sound_path_on_time", new TableInfo.Column("maghrib_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("isha_sound_path_on_time", new TableInfo.Column("isha_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("fajr_sound_path_before_time", new TableInfo.Column("fajr_sound_path_before_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("sun_sound_path_before_time", new TableInfo.Column("sun_sound_path_before_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("dhuhr_sound_path_before_time", new TableInfo.Column("dhuhr_sound_path_before_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("asr_sound_path_before_time", new TableInfo.Column("asr_sound_path_before_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("maghrib_sound_path_before_time", new TableInfo.Column("maghrib_sound_path_before_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("isha_sound_path_before_time", new TableInfo.Column("isha_sound_path_before_time", "TEXT", true, 0, null, 1));
            HashSet alarmSettingsForeignKeys = new HashSet(1);
            // Same foreign key shape as prayer_times. Between the two tables, only the not-null
            // flag on lid differs.
            alarmSettingsForeignKeys.add(new TableInfo.ForeignKey("locations", "CASCADE", "NO ACTION", Arrays.asList("lid"), Arrays.asList("id")));
            HashSet alarmSettingsIndices = new HashSet(1);
            alarmSettingsIndices.add(new TableInfo.Index("index_alarm_settings_lid", false, Arrays.asList("lid")));
            TableInfo alarmSettingsExpected = new TableInfo("alarm_settings", alarmSettingsColumns, alarmSettingsForeignKeys, alarmSettingsIndices);
            TableInfo alarmSettingsFound = TableInfo.read(db, "alarm_settings");
            if (!alarmSettingsExpected.equals(alarmSettingsFound)) {
                return new RoomOpenHelper.ValidationResult(false, "alarm_settings(tr.gov.elbedor.namazvaktim.models.AlarmSettings).\n Expected:\n" + alarmSettingsExpected + "\n Found:\n" + alarmSettingsFound);
            }
            HashMap versesColumns = new HashMap(10);
            // TEXT, not null, primary-key position 1. It is the only text primary key among the
            // six tables.
            versesColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
            versesColumns.put("day_of_year", new TableInfo.Column("day_of_year", "INTEGER", false, 0, null, 1));
            versesColumns.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, 1));
            versesColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
            versesColumns.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
            versesColumns.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
            versesColumns.put("calendar_front", new TableInfo.Column("calendar_front", "TEXT", false, 0, null, 1));
            versesColumns.put("calendar_title", new TableInfo.Column("calendar_title", "TEXT", false, 0, null, 1));
            versesColumns.put("calendar_content", new TableInfo.Column("calendar_content", "TEXT", false, 0, null, 1));
            versesColumns.put("update_time", new TableInfo.Column("update_time", "TEXT", false, 0, null, 1));
            // No foreign keys. The single index is on day_of_year.
            HashSet versesForeignKeys = new HashSet(0);
            HashSet versesIndices = new HashSet(1);
            versesIndices.add(new TableInfo.Index("index_verses_hadiths_prayers_day_of_year", false, Arrays.asList("day_of_year")));
            TableInfo versesExpected = new TableInfo("verses_hadiths_prayers", versesColumns, versesForeignKeys, versesIndices);
            TableInfo versesFound = TableInfo.read(db, "verses_hadiths_prayers");
            if (!versesExpected.equals(versesFound)) {
                return new RoomOpenHelper.ValidationResult(false, "verses_hadiths_prayers(tr.gov.elbedor.namazvaktim.models.VerseHadithPrayer).\n Expected:\n" + versesExpected + "\n Found:\n" + versesFound);
            }
            HashMap versionColumns = new HashMap(3);
            // This id is not null because its CREATE statement includes NOT NULL, unlike the other
            // AUTOINCREMENT ids.
            versionColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            versionColumns.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
            versionColumns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0, null, 1));
            TableInfo versionExpected = new TableInfo("prayer_time_version", versionColumns, new HashSet(0), new HashSet(0));
            TableInfo versionFound = TableInfo.read(db, "prayer_time_version");
            if (!versionExpected.equals(versionFound)) {
                return new RoomOpenHelper.ValidationResult(false, "prayer_time_version(tr.gov.elbedor.namazvaktim.models.PrayerTimeVersion).\n Expected:\n" + versionExpected + "\n Found:\n" + versionFound);
            }
            // Reached only when all six tables match. The null means there is no error message.
            return new RoomOpenHelper.ValidationResult(true, null);
        }
    }

    /**
     * Empties every table in one transaction, with the foreign-key checks deferred to its end.
     */
    @Override
    public void clearAllTables() {
        // Fails at once when called on the main thread, before the database is opened or any row
        // is touched.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Deferring the checks lets the deletes run in this order. locations is emptied before
            // its child tables, whose rows its ON DELETE CASCADE already removes, and any
            // violation that remains is only reported at commit.
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            db.execSQL("DELETE FROM `user_settings`");
            db.execSQL("DELETE FROM `locations`");
            db.execSQL("DELETE FROM `prayer_times`");
            db.execSQL("DELETE FROM `alarm_settings`");
            db.execSQL("DELETE FROM `verses_hadiths_prayers`");
            db.execSQL("DELETE FROM `prayer_time_version`");
            // Without this call endTransaction rolls back, so a failing DELETE leaves every table
            // as it was.
            super.setTransactionSuccessful();
        } finally {
            // The transaction is closed, then the checkpoint and VACUUM run, whether or not the
            // deletes succeeded.
            super.endTransaction();
            // A full checkpoint copies the write-ahead log into the main database file. The
            // returned cursor is closed at once because only the side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. When clearAllTables was called within an
            // outer transaction, endTransaction only closed the nested level, so the file is not
            // compacted.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // RoomOpenHelper drives create, open and validation through the SchemaDelegate at schema
        // version 1. The first hash is the identity hash, and the second string is passed as
        // given.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new SchemaDelegate(1), "9756391f630c465ed2bf0635d8e3a30c", "43166530e4d8e3bb14092179ea3cd6d6");
        Context context = config.context;
        String name = config.name;
        // SupportSQLiteOpenHelper.Configuration.builder needs the context, so a configuration
        // without one is rejected with an exception.
        if (context != null) {
            // The RoomOpenHelper becomes the callback of the SQLite helper built by the configured
            // factory, so create, open and validation events reach SchemaDelegate.
            return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).build());
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    /**
     * The table names passed here must cover every table created in createAllTables. A table
     * missing from this list would not be among the names this object holds.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because none of the six tables is declared with shadow tables or
        // views over it.
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "user_settings", "locations", "prayer_times", "alarm_settings", "verses_hadiths_prayers", "prayer_time_version");
    }

    /**
     * Double-checked lazy getter. Once the object exists, the unlocked read returns it without
     * locking. The second check under the lock stops two threads that both saw null from building
     * two objects, and the local copy read inside the lock is what gets returned.
     */
    @Override // tr.gov.elbedor.namazvaktim.database.NVDatabase
    public LocationDaoImpl locationDao() {
        LocationDaoImpl locationDao;
        if (this.locationDao != null) {
            return this.locationDao;
        }
        // Locks on this database instance, which all five getters share, so building one DAO
        // briefly blocks the others.
        synchronized (this) {
            if (this.locationDao == null) {
                // The object stored for this getter is a LocationDaoImpl. Each getter builds its own
                // class, and the class name need not match the getter name.
                this.locationDao = new LocationDaoImpl(this);
            }
            locationDao = this.locationDao;
        }
        return locationDao;
    }

    /**
     * Same double-checked pattern as locationDao, with its own field. After the first call it
     * always returns the same AlarmSettingsDaoImpl.
     */
    @Override // tr.gov.elbedor.namazvaktim.database.NVDatabase
    public AlarmSettingsDaoImpl alarmSettingsDao() {
        AlarmSettingsDaoImpl alarmSettingsDao;
        if (this.alarmSettingsDao != null) {
            return this.alarmSettingsDao;
        }
        synchronized (this) {
            if (this.alarmSettingsDao == null) {
                this.alarmSettingsDao = new AlarmSettingsDaoImpl(this);
            }
            alarmSettingsDao = this.alarmSettingsDao;
        }
        return alarmSettingsDao;
    }

    /**
     * Same double-checked pattern, returning one shared PrayerTimeDaoImpl for this database
     * instance.
     */
    @Override // tr.gov.elbedor.namazvaktim.database.NVDatabase
    public PrayerTimeDaoImpl prayerTimeDao() {
        PrayerTimeDaoImpl prayerTimeDao;
        if (this.prayerTimeDao != null) {
            return this.prayerTimeDao;
        }
        synchronized (this) {
            if (this.prayerTimeDao == null) {
                this.prayerTimeDao = new PrayerTimeDaoImpl(this);
            }
            prayerTimeDao = this.prayerTimeDao;
        }
        return prayerTimeDao;
    }

    /**
     * Same double-checked pattern, returning one shared UserSettingsDaoImpl for this database
     * instance.
     */
    @Override // tr.gov.elbedor.namazvaktim.database.NVDatabase
    public UserSettingsDaoImpl userSettingsDao() {
        UserSettingsDaoImpl userSettingsDao;
        if (this.userSettingsDao != null) {
            return this.userSettingsDao;
        }
        synchronized (this) {
            if (this.userSettingsDao == null) {
                this.userSettingsDao = new UserSettingsDaoImpl(this);
            }
            userSettingsDao = this.userSettingsDao;
        }
        return userSettingsDao;
    }

    /**
     * Same double-checked pattern. It builds a VerseHadithPrayerDaoImpl, and its field is named
     * after the getter rather than the class.
     */
    @Override // tr.gov.elbedor.namazvaktim.database.NVDatabase
    public VerseHadithPrayerDaoImpl verseHadithDao() {
        VerseHadithPrayerDaoImpl verseHadithDao;
        if (this.verseHadithDao != null) {
            return this.verseHadithDao;
        }
        synchronized (this) {
            if (this.verseHadithDao == null) {
                this.verseHadithDao = new VerseHadithPrayerDaoImpl(this);
            }
            verseHadithDao = this.verseHadithDao;
        }
        return verseHadithDao;
    }
}
