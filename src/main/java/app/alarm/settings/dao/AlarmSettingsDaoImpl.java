/*
 * Maps AlarmSettings objects to and from the alarm_settings table through Room. The constructor
 * builds two statement adapters over one RoomDatabase. The first is an INSERT OR REPLACE adapter.
 * The second is an UPDATE OR ABORT adapter that matches rows by id. Each writes all 32 listed
 * columns from the entity's getters, and one shared AlarmTypeConverter turns the alarm-type enums
 * into integers. getAlarmSettingsByLid prepares a one-argument SELECT and wraps it in a Maybe that
 * runs only when subscribed. The database handle and adapters are public so callables in this
 * package, such as AlarmSettingsInsertCallable, can run them inside transactions.
 */
package app.alarm.settings.dao;

import androidx.room.RoomSQLiteQuery;
import io.reactivex.Maybe;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.cache.converters.AlarmTypeConverter;
import tr.gov.elbedor.namazvaktim.models.AlarmSettings;

@SuppressWarnings("unchecked")
public final class AlarmSettingsDaoImpl implements AlarmSettingsDao {
  /**
   * The database that every adapter and query runs against; it is public so callables in this
   * package can begin and end transactions on it.
   */
  public final RoomDatabase __db;

  /**
   * Writes one AlarmSettings with INSERT OR REPLACE, so a row that conflicts on a key or unique
   * constraint is removed and the new row takes its place instead of the insert failing.
   */
  public final EntityInsertionAdapter<AlarmSettings> __insertionAdapterOfAlarmSettings;

  /**
   * Rewrites the row whose id matches the entity's id; when no row has that id the statement
   * changes nothing.
   */
  public final EntityDeletionOrUpdateAdapter<AlarmSettings> __updateAdapterOfAlarmSettings;

  /**
   * A single converter shared by both bind methods; it turns each alarm-type enum into the integer
   * stored in its column, and a null result is written as SQL NULL.
   */
  public final AlarmTypeConverter typeConverter = new AlarmTypeConverter();

  /**
   * Builds both adapters over the same database; each compiles its SQL from createQuery and calls
   * bind for every entity it writes.
   */
  public AlarmSettingsDaoImpl(RoomDatabase __db) {
      super();
      this.__db = __db;
      this.__insertionAdapterOfAlarmSettings = new EntityInsertionAdapter<AlarmSettings>(__db) {
        @Override
        public String createQuery() {
          // The column order here fixes the placeholder numbers used in bind: 32 columns and 32
          // placeholders. The on-time alarm-type columns list maghrib before asr, unlike the
          // before-time ones.
          return "INSERT OR REPLACE INTO `alarm_settings` (`id`,`lid`,`fajr_min_before_time`,`sun_min_before_time`,`dhuhr_min_before_time`,`asr_min_before_time`,`maghrib_min_before_time`,`isha_min_before_time`,`fajr_alarm_type_on_time`,`sun_alarm_type_on_time`,`dhuhr_alarm_type_on_time`,`maghrib_alarm_type_on_time`,`asr_alarm_type_on_time`,`isha_alarm_type_on_time`,`fajr_alarm_type_before_time`,`sun_alarm_type_before_time`,`dhuhr_alarm_type_before_time`,`asr_alarm_type_before_time`,`maghrib_alarm_type_before_time`,`isha_alarm_type_before_time`,`fajr_sound_path_on_time`,`sun_sound_path_on_time`,`dhuhr_sound_path_on_time`,`asr_sound_path_on_time`,`maghrib_sound_path_on_time`,`isha_sound_path_on_time`,`fajr_sound_path_before_time`,`sun_sound_path_before_time`,`dhuhr_sound_path_before_time`,`asr_sound_path_before_time`,`maghrib_sound_path_before_time`,`isha_sound_path_before_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, AlarmSettings value) {
          // Placeholders are 1-based. A null id is written as NULL rather than skipped, so every
          // placeholder is always bound.
          if (value.getId() == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindLong(1, value.getId().intValue());
          }
          // The lid and the six minutes-before offsets are bound as plain numbers with no null
          // check.
          stmt.bindLong(2, value.getLid());
          stmt.bindLong(3, value.getFajrMinBeforeTime());
          stmt.bindLong(4, value.getSunMinBeforeTime());
          stmt.bindLong(5, value.getDhuhrMinBeforeTime());
          stmt.bindLong(6, value.getAsrMinBeforeTime());
          stmt.bindLong(7, value.getMaghribMinBeforeTime());
          stmt.bindLong(8, value.getIshaMinBeforeTime());
          // One temporary is reused for all twelve alarm-type conversions. Each value is converted
          // once, then bound as a number, or as NULL when the converter returns null.
          Integer _tmp;
          _tmp = typeConverter.alarmTypeToInteger(value.getFajrAlarmTypeEnumOnTime());
          if (_tmp == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindLong(9, _tmp.intValue());
          }
          _tmp = typeConverter.alarmTypeToInteger(value.getSunAlarmTypeEnumOnTime());
          if (_tmp == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindLong(10, _tmp.intValue());
          }
          _tmp = typeConverter.alarmTypeToInteger(value.getDhuhrAlarmTypeEnumOnTime());
          if (_tmp == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindLong(11, _tmp.intValue());
          }
          // Maghrib is bound to 12 and asr to 13 to follow the column list. Changing either the
          // list or these indexes on its own would store each of the two values in the other
          // prayer's column.
          _tmp = typeConverter.alarmTypeToInteger(value.getMaghribAlarmTypeEnumOnTime());
          if (_tmp == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindLong(12, _tmp.intValue());
          }
          _tmp = typeConverter.alarmTypeToInteger(value.getAsrAlarmTypeEnumOnTime());
          if (_tmp == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindLong(13, _tmp.intValue());
          }
          _tmp = typeConverter.alarmTypeToInteger(value.getIshaAlarmTypeEnumOnTime());
          if (_tmp == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindLong(14, _tmp.intValue());
          }
          // The before-time alarm types go to placeholders 15 through 20 in fajr, sun, dhuhr, asr,
          // maghrib, isha order.
          _tmp = typeConverter.alarmTypeToInteger(value.getFajrAlarmTypeEnumBeforeTime());
          if (_tmp == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindLong(15, _tmp.intValue());
          }
          _tmp = typeConverter.alarmTypeToInteger(value.getSunAlarmTypeEnumBeforeTime());
          if (_tmp == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindLong(16, _tmp.intValue());
          }
          _tmp = typeConverter.alarmTypeToInteger(value.getDhuhrAlarmTypeEnumBeforeTime());
          if (_tmp == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindLong(17, _tmp.intValue());
          }
          _tmp = typeConverter.alarmTypeToInteger(value.getAsrAlarmTypeEnumBeforeTime());
          if (_tmp == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindLong(18, _tmp.intValue());
          }
          _tmp = typeConverter.alarmTypeToInteger(value.getMaghribAlarmTypeEnumBeforeTime());
          if (_tmp == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindLong(19, _tmp.intValue());
          }
          _tmp = typeConverter.alarmTypeToInteger(value.getIshaAlarmTypeEnumBeforeTime());
          if (_tmp == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindLong(20, _tmp.intValue());
          }
          // Sound paths are stored as text, on-time paths in placeholders 21 to 26 and before-time
          // paths in 27 to 32; a null path becomes NULL.
          if (value.getFajrSoundPathOnTime() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, value.getFajrSoundPathOnTime());
          }
          if (value.getSunSoundPathOnTime() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, value.getSunSoundPathOnTime());
          }
          if (value.getDhuhrSoundPathOnTime() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, value.getDhuhrSoundPathOnTime());
          }
          if (value.getAsrSoundPathOnTime() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, value.getAsrSoundPathOnTime());
          }
          if (value.getMaghribSoundPathOnTime() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, value.getMaghribSoundPathOnTime());
          }
          if (value.getIshaSoundPathOnTime() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, value.getIshaSoundPathOnTime());
          }
          if (value.getFajrSoundPathBeforeTime() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, value.getFajrSoundPathBeforeTime());
          }
          if (value.getSunSoundPathBeforeTime() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, value.getSunSoundPathBeforeTime());
          }
          if (value.getDhuhrSoundPathBeforeTime() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, value.getDhuhrSoundPathBeforeTime());
          }
          if (value.getAsrSoundPathBeforeTime() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, value.getAsrSoundPathBeforeTime());
          }
          if (value.getMaghribSoundPathBeforeTime() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, value.getMaghribSoundPathBeforeTime());
          }
          if (value.getIshaSoundPathBeforeTime() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, value.getIshaSoundPathBeforeTime());
          }
        }
      };
    // The update adapter binds the same 32 values in the same order as the insert, then binds the
    // id again for the WHERE clause. Any change to one bind method must be mirrored in the other.
    this.__updateAdapterOfAlarmSettings = new EntityDeletionOrUpdateAdapter<AlarmSettings>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and undo its changes, rather
        // than replacing rows. Placeholder 33 is the id in the WHERE clause.
        return "UPDATE OR ABORT `alarm_settings` SET `id` = ?,`lid` = ?,`fajr_min_before_time` = ?,`sun_min_before_time` = ?,`dhuhr_min_before_time` = ?,`asr_min_before_time` = ?,`maghrib_min_before_time` = ?,`isha_min_before_time` = ?,`fajr_alarm_type_on_time` = ?,`sun_alarm_type_on_time` = ?,`dhuhr_alarm_type_on_time` = ?,`maghrib_alarm_type_on_time` = ?,`asr_alarm_type_on_time` = ?,`isha_alarm_type_on_time` = ?,`fajr_alarm_type_before_time` = ?,`sun_alarm_type_before_time` = ?,`dhuhr_alarm_type_before_time` = ?,`asr_alarm_type_before_time` = ?,`maghrib_alarm_type_before_time` = ?,`isha_alarm_type_before_time` = ?,`fajr_sound_path_on_time` = ?,`sun_sound_path_on_time` = ?,`dhuhr_sound_path_on_time` = ?,`asr_sound_path_on_time` = ?,`maghrib_sound_path_on_time` = ?,`isha_sound_path_on_time` = ?,`fajr_sound_path_before_time` = ?,`sun_sound_path_before_time` = ?,`dhuhr_sound_path_before_time` = ?,`asr_sound_path_before_time` = ?,`maghrib_sound_path_before_time` = ?,`isha_sound_path_before_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmSettings value) {
        // Slot 1 sets id to the same value used in the WHERE clause, so the key of the matched row
        // stays unchanged.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId().intValue());
        }
        stmt.bindLong(2, value.getLid());
        stmt.bindLong(3, value.getFajrMinBeforeTime());
        stmt.bindLong(4, value.getSunMinBeforeTime());
        stmt.bindLong(5, value.getDhuhrMinBeforeTime());
        stmt.bindLong(6, value.getAsrMinBeforeTime());
        stmt.bindLong(7, value.getMaghribMinBeforeTime());
        stmt.bindLong(8, value.getIshaMinBeforeTime());
        Integer _tmp;
        // Slots 9 through 20 use the same conversion and the same maghrib-before-asr order as the
        // insert bind.
        _tmp = typeConverter.alarmTypeToInteger(value.getFajrAlarmTypeEnumOnTime());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp.intValue());
        }
        _tmp = typeConverter.alarmTypeToInteger(value.getSunAlarmTypeEnumOnTime());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp.intValue());
        }
        _tmp = typeConverter.alarmTypeToInteger(value.getDhuhrAlarmTypeEnumOnTime());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp.intValue());
        }
        _tmp = typeConverter.alarmTypeToInteger(value.getMaghribAlarmTypeEnumOnTime());
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp.intValue());
        }
        _tmp = typeConverter.alarmTypeToInteger(value.getAsrAlarmTypeEnumOnTime());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp.intValue());
        }
        _tmp = typeConverter.alarmTypeToInteger(value.getIshaAlarmTypeEnumOnTime());
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp.intValue());
        }
        _tmp = typeConverter.alarmTypeToInteger(value.getFajrAlarmTypeEnumBeforeTime());
        if (_tmp == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp.intValue());
        }
        _tmp = typeConverter.alarmTypeToInteger(value.getSunAlarmTypeEnumBeforeTime());
        if (_tmp == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp.intValue());
        }
        _tmp = typeConverter.alarmTypeToInteger(value.getDhuhrAlarmTypeEnumBeforeTime());
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp.intValue());
        }
        _tmp = typeConverter.alarmTypeToInteger(value.getAsrAlarmTypeEnumBeforeTime());
        if (_tmp == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp.intValue());
        }
        _tmp = typeConverter.alarmTypeToInteger(value.getMaghribAlarmTypeEnumBeforeTime());
        if (_tmp == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp.intValue());
        }
        _tmp = typeConverter.alarmTypeToInteger(value.getIshaAlarmTypeEnumBeforeTime());
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp.intValue());
        }
        if (value.getFajrSoundPathOnTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getFajrSoundPathOnTime());
        }
        if (value.getSunSoundPathOnTime() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getSunSoundPathOnTime());
        }
        if (value.getDhuhrSoundPathOnTime() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getDhuhrSoundPathOnTime());
        }
        if (value.getAsrSoundPathOnTime() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getAsrSoundPathOnTime());
        }
        if (value.getMaghribSoundPathOnTime() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getMaghribSoundPathOnTime());
        }
        if (value.getIshaSoundPathOnTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getIshaSoundPathOnTime());
        }
        if (value.getFajrSoundPathBeforeTime() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getFajrSoundPathBeforeTime());
        }
        if (value.getSunSoundPathBeforeTime() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getSunSoundPathBeforeTime());
        }
        if (value.getDhuhrSoundPathBeforeTime() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getDhuhrSoundPathBeforeTime());
        }
        if (value.getAsrSoundPathBeforeTime() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAsrSoundPathBeforeTime());
        }
        if (value.getMaghribSoundPathBeforeTime() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getMaghribSoundPathBeforeTime());
        }
        if (value.getIshaSoundPathBeforeTime() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getIshaSoundPathBeforeTime());
        }
        // WHERE `id` = ?
        if (value.getId() == null) {
          // A null id binds NULL here, and id = NULL is never true in SQL, so an entity without an
          // id updates no row.
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, value.getId().intValue());
        }
      }
    };
  }

  /** The alarm settings row of one location, or empty. */
  public Maybe<AlarmSettings> getAlarmSettingsByLid(int lid) {
    // Acquires a Room query object with room for one argument, to hold the SELECT and its bound
    // lid.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM alarm_settings WHERE lid = ?", 1);
    // The int lid is widened to a long for binding into the single placeholder.
    query.bindLong(1, lid);
    // Maybe.fromCallable defers the query until subscription and completes empty when the callable
    // returns null. This DAO is passed along with the prepared query.
    return Maybe.fromCallable(new FindAlarmSettingsCallable(this, query));
  }
}
