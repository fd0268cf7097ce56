package tr.gov.elbedor.namazvaktim.database;

import android.content.Context;

import app.alarm.settings.dao.AlarmSettingsDaoImpl;
import app.alarm.settings.dao.LocationDao;
import app.alarm.settings.dao.PrayerDao;
import app.alarm.settings.dao.PrayerTimeDaoImpl;
import app.alarm.settings.dao.PrayerTimesDao;
import app.alarm.settings.dao.PrayerTimesQueryDao;
import app.alarm.settings.dao.UserSettingsDaoImpl;
import app.alarm.settings.dao.VerseHadithPrayerDaoImpl;
import app.alarm.settings.dao.VersesHadithsDao;
import app.alarm.settings.dao.VersionDao;

import d0.t.f;
import d0.t.g;
import d0.t.m.d;
import d0.v.a.c;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Database implementation that creates the six tables, checks an existing file against the same
 * schema, and hands out one shared instance of each data-access object.
 */
public final class NVDatabase_Impl extends NVDatabase {
    /**
     * These fields are volatile because the getters read them outside the lock. A thread that sees
     * a non-null value must also see a fully built object.
     */
    public volatile PrayerTimesDao prayerTimesDao;
    public volatile LocationDao locationDao;
    public volatile PrayerTimesQueryDao prayerTimesQueryDao;
    public volatile VersionDao versionDao;
    public volatile VersesHadithsDao versesHadithsDao;

    /* Creates the schema and checks the existing tables against the expected one. */
    public class SchemaDelegate extends g.a {
        public SchemaDelegate(int version) {
            super(version);
        }

        /**
         * Creates every table, then the master row. IF NOT EXISTS makes a rerun harmless, but it
         * also leaves an existing table with an older definition untouched. Only the check in b()
         * catches that.
         */
        @Override // d0.t.g.a
        public void a(d0.v.a.b db) {
            d0.v.a.f.a wrapped = (d0.v.a.f.a) db;
            wrapped.a.execSQL("CREATE TABLE IF NOT EXISTS `user_settings` (`id` INTEGER NOT NULL, `default_language` INTEGER NOT NULL, `voice` INTEGER NOT NULL, `prayer_time_version` INTEGER NOT NULL, `is_prayer_times_notification_active` INTEGER NOT NULL, `is_silent_mode_active` INTEGER NOT NULL, `is_monthly_prayer_times_active` INTEGER NOT NULL, `fajr_bg` TEXT, `sun_bg` TEXT, `dhuhr_bg` TEXT, `asr_bg` TEXT, `maghrib_bg` TEXT, `isha_bg` TEXT, PRIMARY KEY(`id`))");
            d0.v.a.f.a database = (d0.v.a.f.a) db;
            // `order` is backquoted because ORDER is an SQL keyword. Every query naming this
            // column needs the same quoting.
            database.a.execSQL("CREATE TABLE IF NOT EXISTS `locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `remote_location_id` INTEGER, `time_zone` TEXT, `district` TEXT, `city` TEXT, `country` TEXT, `order` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL)");
            // lid may be NULL, and SQLite never checks a NULL child key against locations. With
            // foreign keys enabled, deleting a location also deletes its rows here. The check is
            // deferred to commit, so a transaction may insert a row before its location.
            database.a.execSQL("CREATE TABLE IF NOT EXISTS `prayer_times` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `lid` INTEGER, `fajr` INTEGER, `sun` INTEGER, `dhuhr` INTEGER, `asr` INTEGER, `maghrib` INTEGER, `isha` INTEGER, `sunrise` INTEGER, `sunset` INTEGER, `qibla` INTEGER, `gregorian_date` INTEGER, `hijri_long` TEXT, `hijri_short` TEXT, `moon_position_bg` TEXT, FOREIGN KEY(`lid`) REFERENCES `locations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
            database.a.execSQL("CREATE INDEX IF NOT EXISTS `index_prayer_times_lid` ON `prayer_times` (`lid`)");
            // Unlike prayer_times, lid is NOT NULL here, so every alarm row must point at a
            // location. It has the same cascade and deferral.
            database.a.execSQL("CREATE TABLE IF NOT EXISTS `alarm_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `lid` INTEGER NOT NULL, `fajr_min_before_time` INTEGER NOT NULL, `sun_min_before_time` INTEGER NOT NULL, `dhuhr_min_before_time` INTEGER NOT NULL, `asr_min_before_time` INTEGER NOT NULL, `maghrib_min_before_time` INTEGER NOT NULL, `isha_min_before_time` INTEGER NOT NULL, `fajr_alarm_type_on_time` INTEGER NOT NULL, `sun_alarm_type_on_time` INTEGER NOT NULL, `dhuhr_alarm_type_on_time` INTEGER NOT NULL, `maghrib_alarm_type_on_time` INTEGER NOT NULL, `asr_alarm_type_on_time` INTEGER NOT NULL, `isha_alarm_type_on_time` INTEGER NOT NULL, `fajr_alarm_type_before_time` INTEGER NOT NULL, `sun_alarm_type_before_time` INTEGER NOT NULL, `dhuhr_alarm_type_before_time` INTEGER NOT NULL, `asr_alarm_type_before_time` INTEGER NOT NULL, `maghrib_alarm_type_before_time` INTEGER NOT NULL, `isha_alarm_type_before_time` INTEGER NOT NULL, `fajr_sound_path_on_time` TEXT NOT NULL, `sun_sound_path_on_time` TEXT NOT NULL, `dhuhr_sound_path_on_time` TEXT NOT NULL, `asr_sound_path_on_time` TEXT NOT NULL, `maghrib_sound_path_on_time` TEXT NOT NULL, `isha_sound_path_on_time` TEXT NOT NULL, `fajr_sound_path_before_time` TEXT NOT NULL, `sun_sound_path_before_time` TEXT NOT NULL, `dhuhr_sound_path_before_time` TEXT NOT NULL, `asr_sound_path_before_time` TEXT NOT NULL, `maghrib_sound_path_before_time` TEXT NOT NULL, `isha_sound_path_before_time` TEXT NOT NULL, FOREIGN KEY(`lid`) REFERENCES `locations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
            database.a.execSQL("CREATE INDEX IF NOT EXISTS `index_alarm_settings_lid` ON `alarm_settings` (`lid`)");
            // The key is a TEXT id rather than a generated integer, so callers supply it, and a
            // repeated id collides with the existing row.
            database.a.execSQL("CREATE TABLE IF NOT EXISTS `verses_hadiths_prayers` (`id` TEXT NOT NULL, `day_of_year` INTEGER, `language` TEXT, `type` TEXT, `content` TEXT, `source` TEXT, `calendar_front` TEXT, `calendar_title` TEXT, `calendar_content` TEXT, `update_time` TEXT, PRIMARY KEY(`id`))");
            database.a.execSQL("CREATE INDEX IF NOT EXISTS `index_verses_hadiths_prayers_day_of_year` ON `verses_hadiths_prayers` (`day_of_year`)");
            // updateTime is the one camel-case column. The check in b() spells it the same way, so
            // a rename has to change both places.
            database.a.execSQL("CREATE TABLE IF NOT EXISTS `prayer_time_version` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `version` INTEGER NOT NULL, `updateTime` INTEGER)");
            database.a.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // INSERT OR REPLACE keeps a single row 42 across reruns instead of failing on a
            // duplicate key. This string must stay identical to the third argument in e().
            database.a.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9756391f630c465ed2bf0635d8e3a30c')");
        }

        /**
         * Compares each table in the file with the description built here, in creation order. It
         * returns at the first mismatch with both versions in the message, so later tables go
         * unchecked. It succeeds only when all six match.
         */
        @Override // d0.t.g.a
        public g.b b(d0.v.a.b db) {
            // Capacity is the column count, 13 here. Keys are column names, so the order of the
            // puts does not matter. Each entry must follow the CREATE statement above: same type,
            // the true flag only on NOT NULL columns, and 1 on the primary-key column.
            HashMap userSettingsColumns = new HashMap(13);
            userSettingsColumns.put("id", new d.a("id", "INTEGER", true, 1, null, 1));
            userSettingsColumns.put("default_language", new d.a("default_language", "INTEGER", true, 0, null, 1));
            userSettingsColumns.put("voice", new d.a("voice", "INTEGER", true, 0, null, 1));
            userSettingsColumns.put("prayer_time_version", new d.a("prayer_time_version", "INTEGER", true, 0, null, 1));
            userSettingsColumns.put("is_prayer_times_notification_active", new d.a("is_prayer_times_notification_active", "INTEGER", true, 0, null, 1));
            userSettingsColumns.put("is_silent_mode_active", new d.a("is_silent_mode_active", "INTEGER", true, 0, null, 1));
            userSettingsColumns.put("is_monthly_prayer_times_active", new d.a("is_monthly_prayer_times_active", "INTEGER", true, 0, null, 1));
            userSettingsColumns.put("fajr_bg", new d.a("fajr_bg", "TEXT", false, 0, null, 1));
            userSettingsColumns.put("sun_bg", new d.a("sun_bg", "TEXT", false, 0, null, 1));
            userSettingsColumns.put("dhuhr_bg", new d.a("dhuhr_bg", "TEXT", false, 0, null, 1));
            userSettingsColumns.put("asr_bg", new d.a("asr_bg", "TEXT", false, 0, null, 1));
            userSettingsColumns.put("maghrib_bg", new d.a("maghrib_bg", "TEXT", false, 0, null, 1));
            userSettingsColumns.put("isha_bg", new d.a("isha_bg", "TEXT", false, 0, null, 1));
            d userSettingsExpected = new d("user_settings", userSettingsColumns, new HashSet(0), new HashSet(0));
            d userSettingsFound = d.a(db, "user_settings");
            if (!userSettingsExpected.equals(userSettingsFound)) {
                return new g.b(false, "user_settings(tr.gov.elbedor.namazvaktim.models.UserSettings).\n Expected:\n" + userSettingsExpected + "\n Found:\n" + userSettingsFound);
            }
            // The id entry has false beside 1 because the CREATE statement declares id as a
            // primary key without NOT NULL. order is the only column here marked true.
            HashMap locationsColumns = new HashMap(9);
            locationsColumns.put("id", new d.a("id", "INTEGER", false, 1, null, 1));
            locationsColumns.put("remote_location_id", new d.a("remote_location_id", "INTEGER", false, 0, null, 1));
            locationsColumns.put("time_zone", new d.a("time_zone", "TEXT", false, 0, null, 1));
            locationsColumns.put("district", new d.a("district", "TEXT", false, 0, null, 1));
            locationsColumns.put("city", new d.a("city", "TEXT", false, 0, null, 1));
            locationsColumns.put("country", new d.a("country", "TEXT", false, 0, null, 1));
            locationsColumns.put("order", new d.a("order", "INTEGER", true, 0, null, 1));
            locationsColumns.put("latitude", new d.a("latitude", "REAL", false, 0, null, 1));
            locationsColumns.put("longitude", new d.a("longitude", "REAL", false, 0, null, 1));
            d locationsExpected = new d("locations", locationsColumns, new HashSet(0), new HashSet(0));
            d locationsFound = d.a(db, "locations");
            if (!locationsExpected.equals(locationsFound)) {
                return new g.b(false, "locations(tr.gov.elbedor.namazvaktim.models.MyLocation).\n Expected:\n" + locationsExpected + "\n Found:\n" + locationsFound);
            }
            HashMap prayerTimesColumns = new HashMap(15);
            prayerTimesColumns.put("id", new d.a("id", "INTEGER", false, 1, null, 1));
            prayerTimesColumns.put("lid", new d.a("lid", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("fajr", new d.a("fajr", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("sun", new d.a("sun", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("dhuhr", new d.a("dhuhr", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("asr", new d.a("asr", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("maghrib", new d.a("maghrib", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("isha", new d.a("isha", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("sunrise", new d.a("sunrise", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("sunset", new d.a("sunset", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("qibla", new d.a("qibla", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("gregorian_date", new d.a("gregorian_date", "INTEGER", false, 0, null, 1));
            prayerTimesColumns.put("hijri_long", new d.a("hijri_long", "TEXT", false, 0, null, 1));
            prayerTimesColumns.put("hijri_short", new d.a("hijri_short", "TEXT", false, 0, null, 1));
            prayerTimesColumns.put("moon_position_bg", new d.a("moon_position_bg", "TEXT", false, 0, null, 1));
            // Lists the foreign keys and indexes as well. Removing the FOREIGN KEY clause or the
            // index from the CREATE statement would therefore fail this check.
            HashSet prayerTimesForeignKeys = new HashSet(1);
            // "CASCADE" and "NO ACTION" match ON DELETE CASCADE and ON UPDATE NO ACTION in the
            // CREATE statement.
            prayerTimesForeignKeys.add(new d.b("locations", "CASCADE", "NO ACTION", Arrays.asList("lid"), Arrays.asList("id")));
            HashSet prayerTimesIndices = new HashSet(1);
            prayerTimesIndices.add(new d.d_2("index_prayer_times_lid", false, Arrays.asList("lid")));
            d prayerTimesExpected = new d("prayer_times", prayerTimesColumns, prayerTimesForeignKeys, prayerTimesIndices);
            d prayerTimesFound = d.a(db, "prayer_times");
            if (!prayerTimesExpected.equals(prayerTimesFound)) {
                return new g.b(false, "prayer_times(tr.gov.elbedor.namazvaktim.models.PrayerTime).\n Expected:\n" + prayerTimesExpected + "\n Found:\n" + prayerTimesFound);
            }
            // 32 columns: id, lid, then five groups of six (one per prayer name) for minutes
            // before, on-time type, before-time type, on-time sound and before-time sound. 2 + 5 ×
            // 6 = 32.
            HashMap alarmSettingsColumns = new HashMap(32);
            alarmSettingsColumns.put("id", new d.a("id", "INTEGER", false, 1, null, 1));
            alarmSettingsColumns.put("lid", new d.a("lid", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("fajr_min_before_time", new d.a("fajr_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("sun_min_before_time", new d.a("sun_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("dhuhr_min_before_time", new d.a("dhuhr_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("asr_min_before_time", new d.a("asr_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("maghrib_min_before_time", new d.a("maghrib_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("isha_min_before_time", new d.a("isha_min_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("fajr_alarm_type_on_time", new d.a("fajr_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("sun_alarm_type_on_time", new d.a("sun_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("dhuhr_alarm_type_on_time", new d.a("dhuhr_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            // In the CREATE statement maghrib comes before asr in this group. That order does not
            // matter here, since the map is keyed by name.
            alarmSettingsColumns.put("maghrib_alarm_type_on_time", new d.a("maghrib_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("asr_alarm_type_on_time", new d.a("asr_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("isha_alarm_type_on_time", new d.a("isha_alarm_type_on_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("fajr_alarm_type_before_time", new d.a("fajr_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("sun_alarm_type_before_time", new d.a("sun_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("dhuhr_alarm_type_before_time", new d.a("dhuhr_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("asr_alarm_type_before_time", new d.a("asr_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("maghrib_alarm_type_before_time", new d.a("maghrib_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            alarmSettingsColumns.put("isha_alarm_type_before_time", new d.a("isha_alarm_type_before_time", "INTEGER", true, 0, null, 1));
            // The sound paths are marked true because they are TEXT NOT NULL. An empty string
            // passes, but a NULL insert fails.
            alarmSettingsColumns.put("fajr_sound_path_on_time", new d.a("fajr_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("sun_sound_path_on_time", new d.a("sun_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("dhuhr_sound_path_on_time", new d.a("dhuhr_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("asr_sound_path_on_time", new d.a("asr_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("maghrib_sound_path_on_time", new d.a("maghrib_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("isha_sound_path_on_time", new d.a("isha_sound_path_on_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("fajr_sound_path_before_time", new d.a("fajr_sound_path_before_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("sun_sound_path_before_time", new d.a("sun_sound_path_before_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("dhuhr_sound_path_before_time", new d.a("dhuhr_sound_path_before_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("asr_sound_path_before_time", new d.a("asr_sound_path_before_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("maghrib_sound_path_before_time", new d.a("maghrib_sound_path_before_time", "TEXT", true, 0, null, 1));
            alarmSettingsColumns.put("isha_sound_path_before_time", new d.a("isha_sound_path_before_time", "TEXT", true, 0, null, 1));
            HashSet alarmSettingsForeignKeys = new HashSet(1);
            alarmSettingsForeignKeys.add(new d.b("locations", "CASCADE", "NO ACTION", Arrays.asList("lid"), Arrays.asList("id")));
            HashSet alarmSettingsIndices = new HashSet(1);
            alarmSettingsIndices.add(new d.d_2("index_alarm_settings_lid", false, Arrays.asList("lid")));
            d alarmSettingsExpected = new d("alarm_settings", alarmSettingsColumns, alarmSettingsForeignKeys, alarmSettingsIndices);
            d alarmSettingsFound = d.a(db, "alarm_settings");
            if (!alarmSettingsExpected.equals(alarmSettingsFound)) {
                return new g.b(false, "alarm_settings(tr.gov.elbedor.namazvaktim.models.AlarmSettings).\n Expected:\n" + alarmSettingsExpected + "\n Found:\n" + alarmSettingsFound);
            }
            HashMap versesColumns = new HashMap(10);
            versesColumns.put("id", new d.a("id", "TEXT", true, 1, null, 1));
            versesColumns.put("day_of_year", new d.a("day_of_year", "INTEGER", false, 0, null, 1));
            versesColumns.put("language", new d.a("language", "TEXT", false, 0, null, 1));
            versesColumns.put("type", new d.a("type", "TEXT", false, 0, null, 1));
            versesColumns.put("content", new d.a("content", "TEXT", false, 0, null, 1));
            versesColumns.put("source", new d.a("source", "TEXT", false, 0, null, 1));
            versesColumns.put("calendar_front", new d.a("calendar_front", "TEXT", false, 0, null, 1));
            versesColumns.put("calendar_title", new d.a("calendar_title", "TEXT", false, 0, null, 1));
            versesColumns.put("calendar_content", new d.a("calendar_content", "TEXT", false, 0, null, 1));
            versesColumns.put("update_time", new d.a("update_time", "TEXT", false, 0, null, 1));
            // No foreign keys, but there is one non-unique index, which must match
            // index_verses_hadiths_prayers_day_of_year exactly.
            HashSet versesForeignKeys = new HashSet(0);
            HashSet versesIndices = new HashSet(1);
            versesIndices.add(new d.d_2("index_verses_hadiths_prayers_day_of_year", false, Arrays.asList("day_of_year")));
            d versesExpected = new d("verses_hadiths_prayers", versesColumns, versesForeignKeys, versesIndices);
            d versesFound = d.a(db, "verses_hadiths_prayers");
            if (!versesExpected.equals(versesFound)) {
                return new g.b(false, "verses_hadiths_prayers(tr.gov.elbedor.namazvaktim.models.VerseHadithPrayer).\n Expected:\n" + versesExpected + "\n Found:\n" + versesFound);
            }
            HashMap versionColumns = new HashMap(3);
            // Unlike the other generated ids, this one is marked true because the CREATE statement
            // adds NOT NULL after AUTOINCREMENT.
            versionColumns.put("id", new d.a("id", "INTEGER", true, 1, null, 1));
            versionColumns.put("version", new d.a("version", "INTEGER", true, 0, null, 1));
            versionColumns.put("updateTime", new d.a("updateTime", "INTEGER", false, 0, null, 1));
            d versionExpected = new d("prayer_time_version", versionColumns, new HashSet(0), new HashSet(0));
            d versionFound = d.a(db, "prayer_time_version");
            if (!versionExpected.equals(versionFound)) {
                return new g.b(false, "prayer_time_version(tr.gov.elbedor.namazvaktim.models.PrayerTimeVersion).\n Expected:\n" + versionExpected + "\n Found:\n" + versionFound);
            }
            return new g.b(true, null);
        }
    }

    /**
     * Builds the open helper at schema version 1, with the delegate above and the first string
     * matching the master row. A context is required; without one the call throws
     * IllegalArgumentException instead of opening.
     */
    @Override
    public c e(d0.t.a config) {
        g openHelper = new g(config, new SchemaDelegate(1), "9756391f630c465ed2bf0635d8e3a30c", "43166530e4d8e3bb14092179ea3cd6d6");
        Context context = config.b;
        String name = config.c;
        if (context != null) {
            return config.a.a(new c.b(context, name, openHelper));
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    /**
     * The table names passed here must cover every table created in a(). A table missing from this
     * list would not be among the names this object holds.
     */
    @Override
    public f d() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new f(this, hashMap, hashMap2, "user_settings", "locations", "prayer_times", "alarm_settings", "verses_hadiths_prayers", "prayer_time_version");
    }

    /**
     * Double-checked lazy creation. The first read skips the lock once the object exists, and the
     * second read inside the lock stops two threads from each building one. Every getter locks on
     * the database itself, so they share one lock with any other code synchronized on this
     * instance.
     */
    @Override // tr.gov.elbedor.namazvaktim.database.NVDatabase
    public LocationDao locationDao() {
        LocationDao locationDao;
        if (this.locationDao != null) {
            return this.locationDao;
        }
        synchronized (this) {
            if (this.locationDao == null) {
                // The object stored for this getter is a PrayerDao. Each getter builds its own
                // class, and the class name need not match the getter name.
                this.locationDao = new PrayerDao(this);
            }
            // The local copy is returned so the field is not read a third time after the lock is
            // released.
            locationDao = this.locationDao;
        }
        return locationDao;
    }

    @Override // tr.gov.elbedor.namazvaktim.database.NVDatabase
    public PrayerTimesDao prayerTimesDao() {
        PrayerTimesDao prayerTimesDao;
        if (this.prayerTimesDao != null) {
            return this.prayerTimesDao;
        }
        synchronized (this) {
            if (this.prayerTimesDao == null) {
                this.prayerTimesDao = new AlarmSettingsDaoImpl(this);
            }
            prayerTimesDao = this.prayerTimesDao;
        }
        return prayerTimesDao;
    }

    @Override // tr.gov.elbedor.namazvaktim.database.NVDatabase
    public PrayerTimesQueryDao prayerTimesQueryDao() {
        PrayerTimesQueryDao prayerTimesQueryDao;
        if (this.prayerTimesQueryDao != null) {
            return this.prayerTimesQueryDao;
        }
        synchronized (this) {
            if (this.prayerTimesQueryDao == null) {
                this.prayerTimesQueryDao = new PrayerTimeDaoImpl(this);
            }
            prayerTimesQueryDao = this.prayerTimesQueryDao;
        }
        return prayerTimesQueryDao;
    }

    @Override // tr.gov.elbedor.namazvaktim.database.NVDatabase
    public VersionDao versionDao() {
        VersionDao versionDao;
        if (this.versionDao != null) {
            return this.versionDao;
        }
        synchronized (this) {
            if (this.versionDao == null) {
                this.versionDao = new UserSettingsDaoImpl(this);
            }
            versionDao = this.versionDao;
        }
        return versionDao;
    }

    @Override // tr.gov.elbedor.namazvaktim.database.NVDatabase
    public VersesHadithsDao versesHadithsDao() {
        VersesHadithsDao versesHadithsDao;
        if (this.versesHadithsDao != null) {
            return this.versesHadithsDao;
        }
        synchronized (this) {
            if (this.versesHadithsDao == null) {
                this.versesHadithsDao = new VerseHadithPrayerDaoImpl(this);
            }
            versesHadithsDao = this.versesHadithsDao;
        }
        return versesHadithsDao;
    }
}
