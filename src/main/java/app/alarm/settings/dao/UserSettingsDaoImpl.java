package app.alarm.settings.dao;

import androidx.room.RoomDatabase;

import app.cache.converters.Converters;
import app.cache.converters.VoiceTypeConverter;
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum;
import tr.gov.elbedor.namazvaktim.models.UserSettings;

/**
 * Holds the SQL for the user_settings table. The two adapters work on the row whose id the value
 * carries; every single-column update below changes only the row with id 0.
 */
public final class UserSettingsDaoImpl implements VersionDao {
  public final RoomDatabase database;

  public final Converters languageConverter = new Converters();

  /**
   * Used by both adapters to turn the voice enum into the integer for column 3. A null result is
   * bound as NULL.
   */
  public final VoiceTypeConverter voiceConverter = new VoiceTypeConverter();

  public final d0.t.c<UserSettings> insertionAdapter;

  public final d0.t.b<UserSettings> updateAdapter;

  public final d0.t.k prayerTimeVersionUpdate;

  public final d0.t.k prayerNotificationUpdate;

  public final d0.t.k monthlyPrayerTimesUpdate;

  public final d0.t.k silentModeUpdate;

  public final d0.t.k fajrBgUpdate;

  public final d0.t.k sunBgUpdate;

  public final d0.t.k dhuhrBgUpdate;

  public final d0.t.k asrBgUpdate;

  public final d0.t.k maghribBgUpdate;

  public final d0.t.k ishaBgUpdate;

  public UserSettingsDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new d0.t.c<UserSettings>(__db) {
      @Override
      public String c() {
        // The placeholders follow this column list, and the bind calls in e() use the same
        // positions 1 to 13. OR REPLACE swaps out an existing row with the same id in full, so
        // every column is rewritten from the value.
        return "INSERT OR REPLACE INTO `user_settings` (`id`,`default_language`,`voice`,`prayer_time_version`,`is_prayer_times_notification_active`,`is_silent_mode_active`,`is_monthly_prayer_times_active`,`fajr_bg`,`sun_bg`,`dhuhr_bg`,`asr_bg`,`maghrib_bg`,`isha_bg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void e(d0.v.a.f.f stmt, UserSettings value) {
        stmt.a.bindLong(1, value.getId());
        final Integer _tmp;
        // Because the ordinal is stored, reordering or inserting LanguageEnum constants changes
        // which language existing rows read back as.
        final LanguageEnum _language = value.getDefaultLanguage();
        // Languages are stored by their ordinal
        _tmp = _language == null ? null : _language.ordinal();
        // A null language is stored as NULL rather than ordinal 0, so the two cases stay distinct.
        if (_tmp == null) {
          stmt.a.bindNull(2);
        } else {
          stmt.a.bindLong(2, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = voiceConverter.voiceTypeToInteger(value.getVoiceEnum());
        if (_tmp_1 == null) {
          stmt.a.bindNull(3);
        } else {
          stmt.a.bindLong(3, _tmp_1);
        }
        stmt.a.bindLong(4, value.getPrayerTimeVersion());
        final int _tmp_2;
        // Booleans are stored as 1 for true and 0 for false. The single-column update callables
        // bind the same encoding.
        _tmp_2 = value.isPrayerTimesNotificationActive() ? 1 : 0;
        stmt.a.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isSilentModeActive() ? 1 : 0;
        stmt.a.bindLong(6, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isMonthlyPrayerTimesActive() ? 1 : 0;
        stmt.a.bindLong(7, _tmp_4);
        // Each background column accepts NULL. A null getter result is bound as NULL, and any
        // other string is bound unchanged.
        if (value.getFajrBg() == null) {
          stmt.a.bindNull(8);
        } else {
          stmt.a.bindString(8, value.getFajrBg());
        }
        if (value.getSunBg() == null) {
          stmt.a.bindNull(9);
        } else {
          stmt.a.bindString(9, value.getSunBg());
        }
        if (value.getDhuhrBg() == null) {
          stmt.a.bindNull(10);
        } else {
          stmt.a.bindString(10, value.getDhuhrBg());
        }
        if (value.getAsrBg() == null) {
          stmt.a.bindNull(11);
        } else {
          stmt.a.bindString(11, value.getAsrBg());
        }
        if (value.getMaghribBg() == null) {
          stmt.a.bindNull(12);
        } else {
          stmt.a.bindString(12, value.getMaghribBg());
        }
        if (value.getIshaBg() == null) {
          stmt.a.bindNull(13);
        } else {
          stmt.a.bindString(13, value.getIshaBg());
        }
      }
    };
    this.updateAdapter = new d0.t.b<UserSettings>(__db) {
      @Override
      public String c() {
        // There are fourteen placeholders. Positions 1 to 13 follow the column list and 14 is the
        // WHERE id, so the id is bound twice. OR ABORT stops the statement on a constraint
        // violation instead of replacing rows.
        return "UPDATE OR ABORT `user_settings` SET `id` = ?,`default_language` = ?,`voice` = ?,`prayer_time_version` = ?,`is_prayer_times_notification_active` = ?,`is_silent_mode_active` = ?,`is_monthly_prayer_times_active` = ?,`fajr_bg` = ?,`sun_bg` = ?,`dhuhr_bg` = ?,`asr_bg` = ?,`maghrib_bg` = ?,`isha_bg` = ? WHERE `id` = ?";
      }

      @Override
      public void e(d0.v.a.f.f stmt, UserSettings value) {
        // Positions 1 to 13 must stay bound exactly as in the insertion adapter.
        stmt.a.bindLong(1, value.getId());
        final Integer _tmp;
        final LanguageEnum _language = value.getDefaultLanguage();
        // Languages are stored by their ordinal
        _tmp = _language == null ? null : _language.ordinal();
        if (_tmp == null) {
          stmt.a.bindNull(2);
        } else {
          stmt.a.bindLong(2, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = voiceConverter.voiceTypeToInteger(value.getVoiceEnum());
        if (_tmp_1 == null) {
          stmt.a.bindNull(3);
        } else {
          stmt.a.bindLong(3, _tmp_1);
        }
        stmt.a.bindLong(4, value.getPrayerTimeVersion());
        final int _tmp_2;
        _tmp_2 = value.isPrayerTimesNotificationActive() ? 1 : 0;
        stmt.a.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isSilentModeActive() ? 1 : 0;
        stmt.a.bindLong(6, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isMonthlyPrayerTimesActive() ? 1 : 0;
        stmt.a.bindLong(7, _tmp_4);
        if (value.getFajrBg() == null) {
          stmt.a.bindNull(8);
        } else {
          stmt.a.bindString(8, value.getFajrBg());
        }
        if (value.getSunBg() == null) {
          stmt.a.bindNull(9);
        } else {
          stmt.a.bindString(9, value.getSunBg());
        }
        if (value.getDhuhrBg() == null) {
          stmt.a.bindNull(10);
        } else {
          stmt.a.bindString(10, value.getDhuhrBg());
        }
        if (value.getAsrBg() == null) {
          stmt.a.bindNull(11);
        } else {
          stmt.a.bindString(11, value.getAsrBg());
        }
        if (value.getMaghribBg() == null) {
          stmt.a.bindNull(12);
        } else {
          stmt.a.bindString(12, value.getMaghribBg());
        }
        if (value.getIshaBg() == null) {
          stmt.a.bindNull(13);
        } else {
          stmt.a.bindString(13, value.getIshaBg());
        }
        // This is the same id as position 1, so the row is matched by its own id and keeps it. If
        // no row matches, nothing changes.
        stmt.a.bindLong(14, value.getId());
      }
    };
    this.prayerTimeVersionUpdate = new d0.t.k(__db) {
      @Override
      public String c() {
        // The id is fixed at 0, so only that row is changed. If it does not exist, the update does
        // nothing.
        final String _query = "UPDATE user_settings SET prayer_time_version=? WHERE id = 0";
        return _query;
      }
    };
    this.prayerNotificationUpdate = new d0.t.k(__db) {
      @Override
      public String c() {
        // Callers bind 1 or 0 here, matching the adapters' boolean encoding.
        final String _query = "UPDATE user_settings SET is_prayer_times_notification_active=? WHERE id = 0";
        return _query;
      }
    };
    this.monthlyPrayerTimesUpdate = new d0.t.k(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE user_settings SET is_monthly_prayer_times_active=? WHERE id = 0";
        return _query;
      }
    };
    this.silentModeUpdate = new d0.t.k(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE user_settings SET is_silent_mode_active=? WHERE id = 0";
        return _query;
      }
    };
    // The six background updates share one pattern: one string placeholder, and only row id 0 is
    // changed.
    this.fajrBgUpdate = new d0.t.k(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE user_settings SET fajr_bg=? WHERE id = 0";
        return _query;
      }
    };
    this.sunBgUpdate = new d0.t.k(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE user_settings SET sun_bg=? WHERE id = 0";
        return _query;
      }
    };
    this.dhuhrBgUpdate = new d0.t.k(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE user_settings SET dhuhr_bg=? WHERE id = 0";
        return _query;
      }
    };
    this.asrBgUpdate = new d0.t.k(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE user_settings SET asr_bg=? WHERE id = 0";
        return _query;
      }
    };
    this.maghribBgUpdate = new d0.t.k(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE user_settings SET maghrib_bg=? WHERE id = 0";
        return _query;
      }
    };
    this.ishaBgUpdate = new d0.t.k(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE user_settings SET isha_bg=? WHERE id = 0";
        return _query;
      }
    };
  }
}
