/*
 * Implements the user-settings DAO on Room. It builds one insert adapter, one whole-row update
 * adapter and ten single-column update statements against the user_settings table, all tied to the
 * database passed in. The callables in this package reach into these public fields and run them
 * inside their own transactions, so the fields are the state shared between the DAO and its
 * callables. Every single-column statement targets only the row with id 0, and getSettings() reads
 * that same row, so these paths treat the table as a one-row store.
 */
package app.alarm.settings.dao;

import androidx.room.RoomSQLiteQuery;
import io.reactivex.Maybe;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.RoomDatabase;

import app.cache.converters.Converters;
import app.cache.converters.VoiceTypeConverter;
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum;
import tr.gov.elbedor.namazvaktim.models.UserSettings;

public final class UserSettingsDaoImpl implements UserSettingsDao {
  public final RoomDatabase database;

  public final Converters languageConverter = new Converters();

  /**
   * Turns the voice enum into the Integer stored in column 3; a null result from it is written as
   * SQL NULL in both adapters.
   */
  public final VoiceTypeConverter voiceConverter = new VoiceTypeConverter();

  /**
   * Used by InsertUserSettingsCallable. Each insert goes through bind() below, which must fill all
   * 13 placeholders in column-list order.
   */
  public final EntityInsertionAdapter<UserSettings> insertionAdapter;

  /**
   * Picks the row by the entity's id; UpdateUserSettingsCallable discards the row count it
   * returns.
   */
  public final EntityDeletionOrUpdateAdapter<UserSettings> updateAdapter;

  /**
   * Each SharedSQLiteStatement takes a single parameter at position 1. The callables bind it after
   * acquire() and hand it back with release() once their transaction has ended.
   */
  public final SharedSQLiteStatement prayerTimeVersionUpdate;

  public final SharedSQLiteStatement prayerNotificationUpdate;

  public final SharedSQLiteStatement monthlyPrayerTimesUpdate;

  /**
   * silentModeUpdate and the six background statements below follow the same one-column, id 0
   * pattern as the three above.
   */
  public final SharedSQLiteStatement silentModeUpdate;

  public final SharedSQLiteStatement fajrBgUpdate;

  public final SharedSQLiteStatement sunBgUpdate;

  public final SharedSQLiteStatement dhuhrBgUpdate;

  public final SharedSQLiteStatement asrBgUpdate;

  public final SharedSQLiteStatement maghribBgUpdate;

  public final SharedSQLiteStatement ishaBgUpdate;

  /**
   * All adapters and statements are created here against the one database passed in, which is also
   * kept in database for the callables' transaction calls.
   */
  public UserSettingsDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<UserSettings>(__db) {
      @Override
      public String createQuery() {
        // The placeholders follow this column list, and the bind calls in bind() use the same
        // positions 1 to 13. OR REPLACE swaps out an existing row with the same id in full, so
        // every column is rewritten from the value.
        return "INSERT OR REPLACE INTO `user_settings` (`id`,`default_language`,`voice`,`prayer_time_version`,`is_prayer_times_notification_active`,`is_silent_mode_active`,`is_monthly_prayer_times_active`,`fajr_bg`,`sun_bg`,`dhuhr_bg`,`asr_bg`,`maghrib_bg`,`isha_bg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSettings value) {
        // The id is bound directly with no NULL branch, unlike the enum and string columns below.
        stmt.bindLong(1, value.getId());
        final Integer _tmp;
        final LanguageEnum _language = value.getDefaultLanguage();
        // Languages are stored by their ordinal
        _tmp = _language == null ? null : _language.ordinal();
        // Example: a default language whose constant is third in LanguageEnum stores 2, and a null
        // language stores NULL. Reordering the enum constants changes which language an already
        // stored number means.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = voiceConverter.voiceTypeToInteger(value.getVoiceEnum());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        // The prayer time version is bound as a number with no NULL branch.
        stmt.bindLong(4, value.getPrayerTimeVersion());
        final int _tmp_2;
        // Booleans are stored as 1 or 0, the same encoding the callables use when they bind their
        // enabled flags.
        _tmp_2 = value.isPrayerTimesNotificationActive() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isSilentModeActive() ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isMonthlyPrayerTimesActive() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        // Each background column maps a null getter to SQL NULL and any other value to text;
        // positions 8 to 13 follow fajr, sun, dhuhr, asr, maghrib, isha order.
        if (value.getFajrBg() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFajrBg());
        }
        if (value.getSunBg() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSunBg());
        }
        if (value.getDhuhrBg() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDhuhrBg());
        }
        if (value.getAsrBg() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAsrBg());
        }
        if (value.getMaghribBg() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMaghribBg());
        }
        if (value.getIshaBg() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getIshaBg());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserSettings>(__db) {
      @Override
      public String createQuery() {
        // The SET list repeats the insert's 13 columns in the same order, so bind() fills
        // positions 1 to 13 the same way and position 14 feeds the WHERE clause. OR ABORT makes a
        // constraint failure stop the statement instead of replacing rows.
        return "UPDATE OR ABORT `user_settings` SET `id` = ?,`default_language` = ?,`voice` = ?,`prayer_time_version` = ?,`is_prayer_times_notification_active` = ?,`is_silent_mode_active` = ?,`is_monthly_prayer_times_active` = ?,`fajr_bg` = ?,`sun_bg` = ?,`dhuhr_bg` = ?,`asr_bg` = ?,`maghrib_bg` = ?,`isha_bg` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSettings value) {
        stmt.bindLong(1, value.getId());
        final Integer _tmp;
        final LanguageEnum _language = value.getDefaultLanguage();
        // Languages are stored by their ordinal
        _tmp = _language == null ? null : _language.ordinal();
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = voiceConverter.voiceTypeToInteger(value.getVoiceEnum());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        stmt.bindLong(4, value.getPrayerTimeVersion());
        final int _tmp_2;
        _tmp_2 = value.isPrayerTimesNotificationActive() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isSilentModeActive() ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isMonthlyPrayerTimesActive() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        if (value.getFajrBg() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFajrBg());
        }
        if (value.getSunBg() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSunBg());
        }
        if (value.getDhuhrBg() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDhuhrBg());
        }
        if (value.getAsrBg() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAsrBg());
        }
        if (value.getMaghribBg() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMaghribBg());
        }
        if (value.getIshaBg() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getIshaBg());
        }
        // The id is bound twice: once to write the id column with its own value and once here to
        // pick the row, so an entity whose id has no row changes nothing.
        stmt.bindLong(14, value.getId());
      }
    };
    this.prayerTimeVersionUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The hard-coded id = 0 means this write never touches any other settings row; the single
        // ? receives the version bound by UpdatePrayerTimeVersionCallable.
        final String _query = "UPDATE user_settings SET prayer_time_version=? WHERE id = 0";
        return _query;
      }
    };
    this.prayerNotificationUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_settings SET is_prayer_times_notification_active=? WHERE id = 0";
        return _query;
      }
    };
    this.monthlyPrayerTimesUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_settings SET is_monthly_prayer_times_active=? WHERE id = 0";
        return _query;
      }
    };
    this.silentModeUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_settings SET is_silent_mode_active=? WHERE id = 0";
        return _query;
      }
    };
    // Each background statement sets one text column on the id 0 row and leaves the others as they
    // are, unlike updateAdapter, which rewrites the whole row.
    this.fajrBgUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_settings SET fajr_bg=? WHERE id = 0";
        return _query;
      }
    };
    this.sunBgUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_settings SET sun_bg=? WHERE id = 0";
        return _query;
      }
    };
    this.dhuhrBgUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_settings SET dhuhr_bg=? WHERE id = 0";
        return _query;
      }
    };
    this.asrBgUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_settings SET asr_bg=? WHERE id = 0";
        return _query;
      }
    };
    this.maghribBgUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_settings SET maghrib_bg=? WHERE id = 0";
        return _query;
      }
    };
    this.ishaBgUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_settings SET isha_bg=? WHERE id = 0";
        return _query;
      }
    };
  }

  /** The single settings row (id 0), or empty before the first run has written it. */
  public Maybe<UserSettings> getSettings() {
    // The query is acquired with zero arguments when getSettings() is called, but
    // Maybe.fromCallable runs it only on subscription. The Maybe completes empty rather than
    // failing when the callable returns null.
    return Maybe.fromCallable(new SettingsQueryCallable(this, RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)));
  }
}
