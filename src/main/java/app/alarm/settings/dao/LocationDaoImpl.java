/*
 * Reads and writes saved location rows and loads the alarm settings and prayer times that belong
 * to them, all through a RoomDatabase. The constructor builds three statement adapters for insert,
 * delete and update of a location row, and each one binds the MyLocation fields to the positional
 * placeholders of its SQL string. loadAlarmSettings and loadPrayerTimes both take a
 * LongSparseArray keyed by location id, look up child rows whose lid is in that key set using at
 * most 999 keys per query, and write what they find back into that same array. The caller must
 * therefore put in the keys, or the lists, before the call. The query methods wrap a prepared
 * RoomSQLiteQuery in a callable and return it as a Single or Maybe, so the callable runs only when
 * the result is subscribed to.
 */
package app.alarm.settings.dao;

import io.reactivex.Maybe;
import io.reactivex.Single;
import java.util.List;
import tr.gov.elbedor.namazvaktim.models.MyLocationAlarmSettings;
import tr.gov.elbedor.namazvaktim.models.ResultLocation;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cache.converters.AlarmTypeConverter;
import app.cache.converters.DateTimeConverter;
import tr.gov.elbedor.namazvaktim.models.AlarmSettings;
import tr.gov.elbedor.namazvaktim.models.MyLocation;
import tr.gov.elbedor.namazvaktim.models.PrayerTime;

/**
 * Every field is final and set once in the constructor. The instance is passed as the first
 * argument to each callable built in the query methods at the end.
 */
public final class LocationDaoImpl implements LocationDao {

    /**
     * Turns stored long values back into date-time values. Only loadPrayerTimes uses it, for the
     * nine time columns and for gregorian_date, so ten calls run per row.
     */
    public final DateTimeConverter dateConverter;
    /**
     * Maps the nullable Integer codes of the twelve alarm type columns in alarm_settings, six
     * on-time and six before-time, to alarm type values. A NULL column reaches it as a null
     * Integer.
     */
    public final AlarmTypeConverter converter;
    /**
     * The database that every loader query runs against, through DBUtil.query, and that each
     * adapter is built on.
     */
    public final RoomDatabase database;
    /**
     * Writes one MyLocation as a new row. Because the SQL uses INSERT OR IGNORE, a row that
     * conflicts on a unique or primary key is skipped without an error.
     */
    public final EntityInsertionAdapter<MyLocation> insertionAdapter;
    /**
     * Deletes by id alone. The bind reads no other field of the MyLocation it is given.
     */
    public final EntityDeletionOrUpdateAdapter<MyLocation> deletionAdapter;
    /**
     * Rewrites all nine columns of the row found by id, including the id column itself.
     */
    public final EntityDeletionOrUpdateAdapter<MyLocation> updateAdapter;

    /**
     * Creates both converters and the three adapters around the given database. Each adapter's
     * bind fills exactly the placeholders that its createQuery string declares, in the same order.
     */
    public LocationDaoImpl(RoomDatabase database) {
        this.dateConverter = new DateTimeConverter();
        this.converter = new AlarmTypeConverter();
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement _stmt, Object value) {
                // The adapter is created without a type argument, so bind receives an Object and
                // casts it. Passing anything that is not a MyLocation throws ClassCastException
                // here.
                MyLocation location = (MyLocation) value;
                // Every nullable field is checked before it is bound, because unboxing a null into
                // long or double would throw NullPointerException. A missing value becomes SQL
                // NULL instead. Parameters run from 1 for id to 9 for longitude, matching the
                // column list in createQuery.
                if (location.getId() == null) {
                    _stmt.bindNull(1);
                } else {
                    long _tmpId = location.getId();
                    _stmt.bindLong(1, _tmpId);
                }
                if (location.getRemoteLocationID() == null) {
                    _stmt.bindNull(2);
                } else {
                    long _tmpRemoteLocationId = location.getRemoteLocationID().intValue();
                    _stmt.bindLong(2, _tmpRemoteLocationId);
                }
                if (location.getTimeZone() == null) {
                    _stmt.bindNull(3);
                } else {
                    String _tmpTimeZone = location.getTimeZone();
                    _stmt.bindString(3, _tmpTimeZone);
                }
                if (location.getDistrict() == null) {
                    _stmt.bindNull(4);
                } else {
                    String _tmpDistrict = location.getDistrict();
                    _stmt.bindString(4, _tmpDistrict);
                }
                if (location.getCity() == null) {
                    _stmt.bindNull(5);
                } else {
                    String _tmpCity = location.getCity();
                    _stmt.bindString(5, _tmpCity);
                }
                if (location.getCountry() == null) {
                    _stmt.bindNull(6);
                } else {
                    String _tmpCountry = location.getCountry();
                    _stmt.bindString(6, _tmpCountry);
                }
                // order is bound without a null check, so this column always gets a number.
                // getLocations, getLatest and getLocationAlarmSettingsList all sort by this
                // column.
                long _tmpOrder = location.getOrder();
                _stmt.bindLong(7, _tmpOrder);
                // Latitude and longitude are bound as REAL values through bindDouble. Either one
                // may be NULL on its own.
                if (location.getLatitude() == null) {
                    _stmt.bindNull(8);
                } else {
                    double _tmpLatitude = location.getLatitude();
                    _stmt.bindDouble(8, _tmpLatitude);
                }
                if (location.getLongitude() == null) {
                    _stmt.bindNull(9);
                } else {
                    double _tmpLongitude = location.getLongitude();
                    _stmt.bindDouble(9, _tmpLongitude);
                }
            }

            @Override
            public String createQuery() {
                // Nine placeholders in the same order as the binds above. OR IGNORE turns a
                // conflicting insert into a silent no-op rather than an exception.
                return "INSERT OR IGNORE INTO `locations` (`id`,`remote_location_id`,`time_zone`,`district`,`city`,`country`,`order`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement _stmt, Object value) {
                MyLocation location = (MyLocation) value;
                // With a null id, the WHERE clause becomes `id` = NULL. That comparison is never
                // true in SQL, so no row is deleted.
                if (location.getId() == null) {
                    _stmt.bindNull(1);
                } else {
                    long _tmpId = location.getId();
                    _stmt.bindLong(1, _tmpId);
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `locations` WHERE `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement _stmt, Object value) {
                // Binds the same nine values as the insert adapter to parameters 1 to 9, then
                // binds the id again as parameter 10 for the WHERE clause. Both ids come from the
                // same getter, so the SET clause writes back the id the row already has and can
                // never move a row to a new id.
                MyLocation location = (MyLocation) value;
                if (location.getId() == null) {
                    _stmt.bindNull(1);
                } else {
                    long _tmpId = location.getId();
                    _stmt.bindLong(1, _tmpId);
                }
                if (location.getRemoteLocationID() == null) {
                    _stmt.bindNull(2);
                } else {
                    long _tmpRemoteLocationId = location.getRemoteLocationID().intValue();
                    _stmt.bindLong(2, _tmpRemoteLocationId);
                }
                if (location.getTimeZone() == null) {
                    _stmt.bindNull(3);
                } else {
                    String _tmpTimeZone = location.getTimeZone();
                    _stmt.bindString(3, _tmpTimeZone);
                }
                if (location.getDistrict() == null) {
                    _stmt.bindNull(4);
                } else {
                    String _tmpDistrict = location.getDistrict();
                    _stmt.bindString(4, _tmpDistrict);
                }
                if (location.getCity() == null) {
                    _stmt.bindNull(5);
                } else {
                    String _tmpCity = location.getCity();
                    _stmt.bindString(5, _tmpCity);
                }
                if (location.getCountry() == null) {
                    _stmt.bindNull(6);
                } else {
                    String _tmpCountry = location.getCountry();
                    _stmt.bindString(6, _tmpCountry);
                }
                long _tmpOrder = location.getOrder();
                _stmt.bindLong(7, _tmpOrder);
                if (location.getLatitude() == null) {
                    _stmt.bindNull(8);
                } else {
                    double _tmpLatitude = location.getLatitude();
                    _stmt.bindDouble(8, _tmpLatitude);
                }
                if (location.getLongitude() == null) {
                    _stmt.bindNull(9);
                } else {
                    double _tmpLongitude = location.getLongitude();
                    _stmt.bindDouble(9, _tmpLongitude);
                }
                // WHERE `id` = ?
                if (location.getId() == null) {
                    // A null id binds NULL here, and `id` = NULL matches no row, so an update of a
                    // MyLocation without an id changes nothing.
                    _stmt.bindNull(10);
                } else {
                    long _tmpWhereId = location.getId();
                    _stmt.bindLong(10, _tmpWhereId);
                }
            }

            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation stops this statement and reverts its own
                // change. Earlier statements in the same transaction are not rolled back.
                return "UPDATE OR ABORT `locations` SET `id` = ?,`remote_location_id` = ?,`time_zone` = ?,`district` = ?,`city` = ?,`country` = ?,`order` = ?,`latitude` = ?,`longitude` = ? WHERE `id` = ?";
            }
        };
        new AtomicBoolean(false);
    }

    /**
     * Builds one AlarmSettings per alarm_settings row whose lid is a key of map, and passes each
     * to map.put under that lid. An empty map returns before any query runs.
     */
    public final void loadAlarmSettings(LongSparseArray<AlarmSettings> map) {
        // This check also makes the recursion below stop. A batch is only passed down when it
        // holds at least one key, so a recursive call always gets past this check.
        if (map.isEmpty()) {
            return;
        }
        // Large key sets are processed in batches of 999
        if (map.size() > 999) {
            // The capacity of 999 matches the batch limit. A fresh array replaces the old one
            // after each merge, so a key is never sent down twice.
            LongSparseArray<AlarmSettings> batch = new LongSparseArray<>(999);
            int size = map.size();
            // batchSize counts the keys in the current batch and resets to 0 after each full batch. index
            // walks the whole map.
            int batchSize = 0;
            int index = 0;
            // Worked case with 2500 keys: indexes 0 to 998 fill the first batch and 999 to 1997
            // fill the second. Each is loaded and merged into map when batchSize reaches 999. The
            // loop then ends with 502 keys in a third batch, which is handled after the loop.
            while (index < size) {
                // Only the key is copied and its value is null. After putAll, a key that matched
                // no row is mapped to null in map, replacing any value it held before the call.
                batch.put(map.keyAt(index), null);
                index++;
                batchSize++;
                if (batchSize == 999) {
                    // This recursive call takes the direct query path, because a full batch holds
                    // exactly 999 keys, which does not exceed the limit. Each IN list therefore
                    // stays within 999 bound parameters, the long-standing SQLite default cap.
                    loadAlarmSettings(batch);
                    // The recursive call receives batch as its map, so its map.put calls target
                    // batch. That is why each batch is passed to map.putAll afterwards.
                    map.putAll(batch);
                    batch = new LongSparseArray<>(999);
                    batchSize = 0;
                }
            }
            // Only a partial final batch reaches this call. With exactly 1998 keys both batches
            // are full, batchSize is 0 here and the method just returns.
            if (batchSize > 0) {
                loadAlarmSettings(batch);
                map.putAll(batch);
                return;
            }
            return;
        }
        // The direct path handles 1 to 999 keys with a single SELECT whose IN list has exactly
        // map.size() placeholders.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT `id`,`lid`,`fajr_min_before_time`,`sun_min_before_time`,`dhuhr_min_before_time`,`asr_min_before_time`,`maghrib_min_before_time`,`isha_min_before_time`,`fajr_alarm_type_on_time`,`sun_alarm_type_on_time`,`dhuhr_alarm_type_on_time`,`maghrib_alarm_type_on_time`,`asr_alarm_type_on_time`,`isha_alarm_type_on_time`,`fajr_alarm_type_before_time`,`sun_alarm_type_before_time`,`dhuhr_alarm_type_before_time`,`asr_alarm_type_before_time`,`maghrib_alarm_type_before_time`,`isha_alarm_type_before_time`,`fajr_sound_path_on_time`,`sun_sound_path_on_time`,`dhuhr_sound_path_on_time`,`asr_sound_path_on_time`,`maghrib_sound_path_on_time`,`isha_sound_path_on_time`,`fajr_sound_path_before_time`,`sun_sound_path_before_time`,`dhuhr_sound_path_before_time`,`asr_sound_path_before_time`,`maghrib_sound_path_before_time`,`isha_sound_path_before_time` FROM `alarm_settings` WHERE `lid` IN (");
        int _stringCount = map.size();
        // Appends one ? per key, separated by commas. For example, three keys produce IN (?,?,?).
        StringUtil.appendPlaceholders(queryBuilder, _stringCount);
        queryBuilder.append(")");
        // The second argument is the total number of bound arguments. The + 0 means the query has
        // no parameters beyond the IN list.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire(queryBuilder.toString(), _stringCount + 0);
        // SQLite parameters are numbered from 1, so the key at index i of map binds at position i
        // + 1. The keys are bound in map's key order.
        int _argIndex = 1;
        for (int _item = 0; _item < map.size(); _item++) {
            _sql.bindLong(_argIndex, map.keyAt(_item));
            _argIndex++;
        }
        // The two trailing arguments ask for no cursor copy and no cancellation signal. The cursor
        // is closed in finally on every path out of the try, including the early return below.
        Cursor _cursor = DBUtil.query(this.database, _sql, false, null);
        try {
            // lid is the column that routes each row to a key. If the result has no such column,
            // no row can be matched, so the method returns and this call's map is left unchanged.
            int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "lid");
            if (_itemKeyIndex == -1) {
                return;
            }
            // Each index is -1 when its column is absent from the result. The matching setter is
            // then skipped, and the field keeps whatever value AlarmSettings gave it.
            int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
            int _cursorIndexOfLid = CursorUtil.getColumnIndex(_cursor, "lid");
            int _cursorIndexOfFajrMinBeforeTime = CursorUtil.getColumnIndex(_cursor, "fajr_min_before_time");
            int _cursorIndexOfSunMinBeforeTime = CursorUtil.getColumnIndex(_cursor, "sun_min_before_time");
            int _cursorIndexOfDhuhrMinBeforeTime = CursorUtil.getColumnIndex(_cursor, "dhuhr_min_before_time");
            int _cursorIndexOfAsrMinBeforeTime = CursorUtil.getColumnIndex(_cursor, "asr_min_before_time");
            int _cursorIndexOfMaghribMinBeforeTime = CursorUtil.getColumnIndex(_cursor, "maghrib_min_before_time");
            int _cursorIndexOfIshaMinBeforeTime = CursorUtil.getColumnIndex(_cursor, "isha_min_before_time");
            int _cursorIndexOfFajrAlarmTypeOnTime = CursorUtil.getColumnIndex(_cursor, "fajr_alarm_type_on_time");
            int _cursorIndexOfSunAlarmTypeOnTime = CursorUtil.getColumnIndex(_cursor, "sun_alarm_type_on_time");
            int _cursorIndexOfDhuhrAlarmTypeOnTime = CursorUtil.getColumnIndex(_cursor, "dhuhr_alarm_type_on_time");
            int _cursorIndexOfMaghribAlarmTypeOnTime = CursorUtil.getColumnIndex(_cursor, "maghrib_alarm_type_on_time");
            int _cursorIndexOfAsrAlarmTypeOnTime = CursorUtil.getColumnIndex(_cursor, "asr_alarm_type_on_time");
            int _cursorIndexOfIshaAlarmTypeOnTime = CursorUtil.getColumnIndex(_cursor, "isha_alarm_type_on_time");
            int _cursorIndexOfFajrAlarmTypeBeforeTime = CursorUtil.getColumnIndex(_cursor, "fajr_alarm_type_before_time");
            int _cursorIndexOfSunAlarmTypeBeforeTime = CursorUtil.getColumnIndex(_cursor, "sun_alarm_type_before_time");
            int _cursorIndexOfDhuhrAlarmTypeBeforeTime = CursorUtil.getColumnIndex(_cursor, "dhuhr_alarm_type_before_time");
            int _cursorIndexOfAsrAlarmTypeBeforeTime = CursorUtil.getColumnIndex(_cursor, "asr_alarm_type_before_time");
            int _cursorIndexOfMaghribAlarmTypeBeforeTime = CursorUtil.getColumnIndex(_cursor, "maghrib_alarm_type_before_time");
            int _cursorIndexOfIshaAlarmTypeBeforeTime = CursorUtil.getColumnIndex(_cursor, "isha_alarm_type_before_time");
            int _cursorIndexOfFajrSoundPathOnTime = CursorUtil.getColumnIndex(_cursor, "fajr_sound_path_on_time");
            int _cursorIndexOfSunSoundPathOnTime = CursorUtil.getColumnIndex(_cursor, "sun_sound_path_on_time");
            int _cursorIndexOfDhuhrSoundPathOnTime = CursorUtil.getColumnIndex(_cursor, "dhuhr_sound_path_on_time");
            int _cursorIndexOfAsrSoundPathOnTime = CursorUtil.getColumnIndex(_cursor, "asr_sound_path_on_time");
            int _cursorIndexOfMaghribSoundPathOnTime = CursorUtil.getColumnIndex(_cursor, "maghrib_sound_path_on_time");
            int _cursorIndexOfIshaSoundPathOnTime = CursorUtil.getColumnIndex(_cursor, "isha_sound_path_on_time");
            int _cursorIndexOfFajrSoundPathBeforeTime = CursorUtil.getColumnIndex(_cursor, "fajr_sound_path_before_time");
            int _cursorIndexOfSunSoundPathBeforeTime = CursorUtil.getColumnIndex(_cursor, "sun_sound_path_before_time");
            int _cursorIndexOfDhuhrSoundPathBeforeTime = CursorUtil.getColumnIndex(_cursor, "dhuhr_sound_path_before_time");
            int _cursorIndexOfAsrSoundPathBeforeTime = CursorUtil.getColumnIndex(_cursor, "asr_sound_path_before_time");
            int _cursorIndexOfMaghribSoundPathBeforeTime = CursorUtil.getColumnIndex(_cursor, "maghrib_sound_path_before_time");
            int _cursorIndexOfIshaSoundPathBeforeTime = CursorUtil.getColumnIndex(_cursor, "isha_sound_path_before_time");
            while (_cursor.moveToNext()) {
                // A row with a NULL lid cannot be keyed and is skipped. So is a row whose lid
                // fails map.containsKey.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    long _tmpKey = _cursor.getLong(_itemKeyIndex);
                    // This uses containsKey rather than a value check because, in the batched
                    // path, every key in the batch maps to null. A get-and-null test there would
                    // match nothing.
                    if (map.containsKey(_tmpKey)) {
                        // The lid goes into the constructor rather than a setter. It is the same
                        // column that was already found as the key, so _cursorIndexOfLid cannot be
                        // -1 here and the fallback 0 is never used. The value is read as an int,
                        // while the key was read as a long.
                        AlarmSettings _item_1 = new AlarmSettings(_cursorIndexOfLid == -1 ? 0 : _cursor.getInt(_cursorIndexOfLid));
                        if (_cursorIndexOfId != -1) {
                            // id is read as a nullable Integer, so a NULL id stays null rather
                            // than turning into a number.
                            Integer _tmp2 = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId);
                            _item_1.setId(_tmp2);
                        }
                        if (_cursorIndexOfFajrMinBeforeTime != -1) {
                            // The six minute offsets are read with getInt and no isNull check,
                            // unlike id and the alarm type columns.
                            int _tmp3 = _cursor.getInt(_cursorIndexOfFajrMinBeforeTime);
                            _item_1.setFajrMinBeforeTime(_tmp3);
                        }
                        if (_cursorIndexOfSunMinBeforeTime != -1) {
                            int _tmp4 = _cursor.getInt(_cursorIndexOfSunMinBeforeTime);
                            _item_1.setSunMinBeforeTime(_tmp4);
                        }
                        if (_cursorIndexOfDhuhrMinBeforeTime != -1) {
                            int _tmp5 = _cursor.getInt(_cursorIndexOfDhuhrMinBeforeTime);
                            _item_1.setDhuhrMinBeforeTime(_tmp5);
                        }
                        if (_cursorIndexOfAsrMinBeforeTime != -1) {
                            int _tmp6 = _cursor.getInt(_cursorIndexOfAsrMinBeforeTime);
                            _item_1.setAsrMinBeforeTime(_tmp6);
                        }
                        if (_cursorIndexOfMaghribMinBeforeTime != -1) {
                            int _tmp7 = _cursor.getInt(_cursorIndexOfMaghribMinBeforeTime);
                            _item_1.setMaghribMinBeforeTime(_tmp7);
                        }
                        if (_cursorIndexOfIshaMinBeforeTime != -1) {
                            int _tmp8 = _cursor.getInt(_cursorIndexOfIshaMinBeforeTime);
                            _item_1.setIshaMinBeforeTime(_tmp8);
                        }
                        // Alarm type columns hold integer codes. A NULL becomes a null Integer,
                        // and converter.integerToAlarmType decides what that null becomes.
                        if (_cursorIndexOfFajrAlarmTypeOnTime != -1) {
                            Integer _tmp9 = _cursor.isNull(_cursorIndexOfFajrAlarmTypeOnTime) ? null : _cursor.getInt(_cursorIndexOfFajrAlarmTypeOnTime);
                            _item_1.setFajrAlarmTypeEnumOnTime(this.converter.integerToAlarmType(_tmp9));
                        }
                        if (_cursorIndexOfSunAlarmTypeOnTime != -1) {
                            Integer _tmp10 = _cursor.isNull(_cursorIndexOfSunAlarmTypeOnTime) ? null : _cursor.getInt(_cursorIndexOfSunAlarmTypeOnTime);
                            _item_1.setSunAlarmTypeEnumOnTime(this.converter.integerToAlarmType(_tmp10));
                        }
                        if (_cursorIndexOfDhuhrAlarmTypeOnTime != -1) {
                            Integer _tmp11 = _cursor.isNull(_cursorIndexOfDhuhrAlarmTypeOnTime) ? null : _cursor.getInt(_cursorIndexOfDhuhrAlarmTypeOnTime);
                            _item_1.setDhuhrAlarmTypeEnumOnTime(this.converter.integerToAlarmType(_tmp11));
                        }
                        // Columns are located by name, so the SELECT listing the maghrib on-time
                        // column before the asr on-time column does not change which setter
                        // receives which value.
                        if (_cursorIndexOfMaghribAlarmTypeOnTime != -1) {
                            Integer _tmp12 = _cursor.isNull(_cursorIndexOfMaghribAlarmTypeOnTime) ? null : _cursor.getInt(_cursorIndexOfMaghribAlarmTypeOnTime);
                            _item_1.setMaghribAlarmTypeEnumOnTime(this.converter.integerToAlarmType(_tmp12));
                        }
                        if (_cursorIndexOfAsrAlarmTypeOnTime != -1) {
                            Integer _tmp13 = _cursor.isNull(_cursorIndexOfAsrAlarmTypeOnTime) ? null : _cursor.getInt(_cursorIndexOfAsrAlarmTypeOnTime);
                            _item_1.setAsrAlarmTypeEnumOnTime(this.converter.integerToAlarmType(_tmp13));
                        }
                        if (_cursorIndexOfIshaAlarmTypeOnTime != -1) {
                            Integer _tmp14 = _cursor.isNull(_cursorIndexOfIshaAlarmTypeOnTime) ? null : _cursor.getInt(_cursorIndexOfIshaAlarmTypeOnTime);
                            _item_1.setIshaAlarmTypeEnumOnTime(this.converter.integerToAlarmType(_tmp14));
                        }
                        if (_cursorIndexOfFajrAlarmTypeBeforeTime != -1) {
                            Integer _tmp15 = _cursor.isNull(_cursorIndexOfFajrAlarmTypeBeforeTime) ? null : _cursor.getInt(_cursorIndexOfFajrAlarmTypeBeforeTime);
                            _item_1.setFajrAlarmTypeEnumBeforeTime(this.converter.integerToAlarmType(_tmp15));
                        }
                        if (_cursorIndexOfSunAlarmTypeBeforeTime != -1) {
                            Integer _tmp16 = _cursor.isNull(_cursorIndexOfSunAlarmTypeBeforeTime) ? null : _cursor.getInt(_cursorIndexOfSunAlarmTypeBeforeTime);
                            _item_1.setSunAlarmTypeEnumBeforeTime(this.converter.integerToAlarmType(_tmp16));
                        }
                        if (_cursorIndexOfDhuhrAlarmTypeBeforeTime != -1) {
                            Integer _tmp17 = _cursor.isNull(_cursorIndexOfDhuhrAlarmTypeBeforeTime) ? null : _cursor.getInt(_cursorIndexOfDhuhrAlarmTypeBeforeTime);
                            _item_1.setDhuhrAlarmTypeEnumBeforeTime(this.converter.integerToAlarmType(_tmp17));
                        }
                        if (_cursorIndexOfAsrAlarmTypeBeforeTime != -1) {
                            Integer _tmp18 = _cursor.isNull(_cursorIndexOfAsrAlarmTypeBeforeTime) ? null : _cursor.getInt(_cursorIndexOfAsrAlarmTypeBeforeTime);
                            _item_1.setAsrAlarmTypeEnumBeforeTime(this.converter.integerToAlarmType(_tmp18));
                        }
                        if (_cursorIndexOfMaghribAlarmTypeBeforeTime != -1) {
                            Integer _tmp19 = _cursor.isNull(_cursorIndexOfMaghribAlarmTypeBeforeTime) ? null : _cursor.getInt(_cursorIndexOfMaghribAlarmTypeBeforeTime);
                            _item_1.setMaghribAlarmTypeEnumBeforeTime(this.converter.integerToAlarmType(_tmp19));
                        }
                        if (_cursorIndexOfIshaAlarmTypeBeforeTime != -1) {
                            Integer _tmp20 = _cursor.isNull(_cursorIndexOfIshaAlarmTypeBeforeTime) ? null : _cursor.getInt(_cursorIndexOfIshaAlarmTypeBeforeTime);
                            _item_1.setIshaAlarmTypeEnumBeforeTime(this.converter.integerToAlarmType(_tmp20));
                        }
                        if (_cursorIndexOfFajrSoundPathOnTime != -1) {
                            // Sound path columns are copied as text with no conversion. Each one
                            // is read and set independently of the alarm type for the same prayer.
                            String _tmp_23 = _cursor.getString(_cursorIndexOfFajrSoundPathOnTime);
                            _item_1.setFajrSoundPathOnTime(_tmp_23);
                        }
                        if (_cursorIndexOfSunSoundPathOnTime != -1) {
                            String _tmp_22 = _cursor.getString(_cursorIndexOfSunSoundPathOnTime);
                            _item_1.setSunSoundPathOnTime(_tmp_22);
                        }
                        if (_cursorIndexOfDhuhrSoundPathOnTime != -1) {
                            String _tmp_21 = _cursor.getString(_cursorIndexOfDhuhrSoundPathOnTime);
                            _item_1.setDhuhrSoundPathOnTime(_tmp_21);
                        }
                        if (_cursorIndexOfAsrSoundPathOnTime != -1) {
                            String _tmp_20 = _cursor.getString(_cursorIndexOfAsrSoundPathOnTime);
                            _item_1.setAsrSoundPathOnTime(_tmp_20);
                        }
                        if (_cursorIndexOfMaghribSoundPathOnTime != -1) {
                            String _tmp_19 = _cursor.getString(_cursorIndexOfMaghribSoundPathOnTime);
                            _item_1.setMaghribSoundPathOnTime(_tmp_19);
                        }
                        if (_cursorIndexOfIshaSoundPathOnTime != -1) {
                            String _tmp_18 = _cursor.getString(_cursorIndexOfIshaSoundPathOnTime);
                            _item_1.setIshaSoundPathOnTime(_tmp_18);
                        }
                        if (_cursorIndexOfFajrSoundPathBeforeTime != -1) {
                            String _tmp_17 = _cursor.getString(_cursorIndexOfFajrSoundPathBeforeTime);
                            _item_1.setFajrSoundPathBeforeTime(_tmp_17);
                        }
                        if (_cursorIndexOfSunSoundPathBeforeTime != -1) {
                            String _tmp_16 = _cursor.getString(_cursorIndexOfSunSoundPathBeforeTime);
                            _item_1.setSunSoundPathBeforeTime(_tmp_16);
                        }
                        if (_cursorIndexOfDhuhrSoundPathBeforeTime != -1) {
                            String _tmp_15 = _cursor.getString(_cursorIndexOfDhuhrSoundPathBeforeTime);
                            _item_1.setDhuhrSoundPathBeforeTime(_tmp_15);
                        }
                        if (_cursorIndexOfAsrSoundPathBeforeTime != -1) {
                            String _tmp_14 = _cursor.getString(_cursorIndexOfAsrSoundPathBeforeTime);
                            _item_1.setAsrSoundPathBeforeTime(_tmp_14);
                        }
                        if (_cursorIndexOfMaghribSoundPathBeforeTime != -1) {
                            String _tmp_13 = _cursor.getString(_cursorIndexOfMaghribSoundPathBeforeTime);
                            _item_1.setMaghribSoundPathBeforeTime(_tmp_13);
                        }
                        if (_cursorIndexOfIshaSoundPathBeforeTime != -1) {
                            String _tmp_12 = _cursor.getString(_cursorIndexOfIshaSoundPathBeforeTime);
                            _item_1.setIshaSoundPathBeforeTime(_tmp_12);
                        }
                        // This runs once per matching row. If two rows share a lid, both reach
                        // map.put under the same key, in cursor order.
                        map.put(_tmpKey, _item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Appends one PrayerTime per prayer_times row to the list stored in map under that row's lid.
     * The caller must put a list under each key it wants filled; a key whose value is null
     * receives nothing. Lists are only added to, never cleared, so a second call with the same
     * lists appends every row again. An empty map returns at once without a query.
     */
    public final void loadPrayerTimes(LongSparseArray<ArrayList<PrayerTime>> map) {
        // Declared once for the whole method, but assigned on both branches for every row before
        // it is used, so no value carries over from one row to the next.
        Long _tmpGregorianDate;
        if (map.isEmpty()) {
            return;
        }
        // Large key sets are processed in batches of 999
        if (map.size() > 999) {
            LongSparseArray<ArrayList<PrayerTime>> batch = new LongSparseArray<>(999);
            int size = map.size();
            int batchSize = 0;
            int index = 0;
            while (index < size) {
                // Unlike loadAlarmSettings, batch is never passed back to map after a batch. Loaded
                // rows reach the caller only through add() on the ArrayList values each batch
                // holds.
                batch.put(map.keyAt(index), map.valueAt(index));
                index++;
                batchSize++;
                if (batchSize == 999) {
                    // A 999-key batch takes the direct query path in the recursive call. For
                    // example, 1200 keys run as one query for 999 keys and one for the remaining
                    // 201.
                    loadPrayerTimes(batch);
                    batch = new LongSparseArray<>(999);
                    batchSize = 0;
                }
            }
            // When the key count is an exact multiple of 999, nothing is left here, and the method
            // returns without running another query.
            if (batchSize > 0) {
                loadPrayerTimes(batch);
                return;
            }
            return;
        }
        StringBuilder queryBuilder = new StringBuilder();
        // Fifteen columns, read back by name below. No ORDER BY is given, so rows for one lid are
        // appended in whatever order SQLite returns them.
        queryBuilder.append("SELECT `id`,`lid`,`fajr`,`sun`,`dhuhr`,`asr`,`maghrib`,`isha`,`sunrise`,`sunset`,`qibla`,`gregorian_date`,`hijri_long`,`hijri_short`,`moon_position_bg` FROM `prayer_times` WHERE `lid` IN (");
        int _stringCount = map.size();
        StringUtil.appendPlaceholders(queryBuilder, _stringCount);
        queryBuilder.append(")");
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire(queryBuilder.toString(), 0 + _stringCount);
        int _argIndex = 1;
        for (int _item = 0; _item < map.size(); _item++) {
            _sql.bindLong(_argIndex, map.keyAt(_item));
            _argIndex++;
        }
        Cursor _cursor = DBUtil.query(this.database, _sql, false, null);
        try {
            // Without a lid column, no row can be routed to a list, so nothing is added to any
            // list.
            int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "lid");
            if (_itemKeyIndex == -1) {
                return;
            }
            int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
            int _cursorIndexOfLid = CursorUtil.getColumnIndex(_cursor, "lid");
            int _cursorIndexOfFajr = CursorUtil.getColumnIndex(_cursor, "fajr");
            int _cursorIndexOfSun = CursorUtil.getColumnIndex(_cursor, "sun");
            int _cursorIndexOfDhuhr = CursorUtil.getColumnIndex(_cursor, "dhuhr");
            int _cursorIndexOfAsr = CursorUtil.getColumnIndex(_cursor, "asr");
            int _cursorIndexOfMaghrib = CursorUtil.getColumnIndex(_cursor, "maghrib");
            int _cursorIndexOfIsha = CursorUtil.getColumnIndex(_cursor, "isha");
            int _cursorIndexOfSunrise = CursorUtil.getColumnIndex(_cursor, "sunrise");
            int _cursorIndexOfSunset = CursorUtil.getColumnIndex(_cursor, "sunset");
            int _cursorIndexOfQibla = CursorUtil.getColumnIndex(_cursor, "qibla");
            int _cursorIndexOfGregorianDate = CursorUtil.getColumnIndex(_cursor, "gregorian_date");
            // hijri_long feeds setHijriDateStr and hijri_short feeds setHijriDateShortStr. The
            // column names and the setter names differ.
            int _cursorIndexOfHijriDateStr = CursorUtil.getColumnIndex(_cursor, "hijri_long");
            int _cursorIndexOfHijriDateShortStr = CursorUtil.getColumnIndex(_cursor, "hijri_short");
            int _cursorIndexOfMoonPositionBg = CursorUtil.getColumnIndex(_cursor, "moon_position_bg");
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    long _tmpKey = _cursor.getLong(_itemKeyIndex);
                    // map.get returns null both for a lid that was not requested and for a key
                    // stored with a null list. Rows of either kind are dropped.
                    ArrayList<PrayerTime> _item_1 = map.get(_tmpKey);
                    if (_item_1 != null) {
                        // A new PrayerTime is made for each row, so several rows with the same lid
                        // become separate entries in that lid's list.
                        PrayerTime _item_2 = new PrayerTime();
                        if (_cursorIndexOfId != -1) {
                            Integer _tmp = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId);
                            _item_2.setId(_tmp);
                        }
                        if (_cursorIndexOfLid != -1) {
                            // Unlike loadAlarmSettings, lid is set here through a nullable setter.
                            // A row that reaches this point always has a non-NULL lid, because the
                            // key check above skipped the rest.
                            Integer _tmp_1 = _cursor.isNull(_cursorIndexOfLid) ? null : _cursor.getInt(_cursorIndexOfLid);
                            _item_2.setLid(_tmp_1);
                        }
                        if (_cursorIndexOfFajr != -1) {
                            // Times are stored as nullable longs, and dateConverter.longToDateTime
                            // receives null for a NULL column. The same pattern repeats for each
                            // time column below.
                            Long _tmp2 = _cursor.isNull(_cursorIndexOfFajr) ? null : _cursor.getLong(_cursorIndexOfFajr);
                            _item_2.setFajrTime(this.dateConverter.longToDateTime(_tmp2));
                        }
                        if (_cursorIndexOfSun != -1) {
                            Long _tmp_5 = _cursor.isNull(_cursorIndexOfSun) ? null : _cursor.getLong(_cursorIndexOfSun);
                            _item_2.setSunTime(this.dateConverter.longToDateTime(_tmp_5));
                        }
                        if (_cursorIndexOfDhuhr != -1) {
                            Long _tmp_6 = _cursor.isNull(_cursorIndexOfDhuhr) ? null : _cursor.getLong(_cursorIndexOfDhuhr);
                            _item_2.setDhuhrTime(this.dateConverter.longToDateTime(_tmp_6));
                        }
                        if (_cursorIndexOfAsr != -1) {
                            Long _tmp_7 = _cursor.isNull(_cursorIndexOfAsr) ? null : _cursor.getLong(_cursorIndexOfAsr);
                            _item_2.setAsrTime(this.dateConverter.longToDateTime(_tmp_7));
                        }
                        if (_cursorIndexOfMaghrib != -1) {
                            Long _tmp_8 = _cursor.isNull(_cursorIndexOfMaghrib) ? null : _cursor.getLong(_cursorIndexOfMaghrib);
                            _item_2.setMaghribTime(this.dateConverter.longToDateTime(_tmp_8));
                        }
                        if (_cursorIndexOfIsha != -1) {
                            Long _tmp_9 = _cursor.isNull(_cursorIndexOfIsha) ? null : _cursor.getLong(_cursorIndexOfIsha);
                            _item_2.setIshaTime(this.dateConverter.longToDateTime(_tmp_9));
                        }
                        if (_cursorIndexOfSunrise != -1) {
                            Long _tmp_10 = _cursor.isNull(_cursorIndexOfSunrise) ? null : _cursor.getLong(_cursorIndexOfSunrise);
                            _item_2.setSunriseTime(this.dateConverter.longToDateTime(_tmp_10));
                        }
                        if (_cursorIndexOfSunset != -1) {
                            Long _tmp_11 = _cursor.isNull(_cursorIndexOfSunset) ? null : _cursor.getLong(_cursorIndexOfSunset);
                            _item_2.setSunsetTime(this.dateConverter.longToDateTime(_tmp_11));
                        }
                        if (_cursorIndexOfQibla != -1) {
                            Long _tmp_12 = _cursor.isNull(_cursorIndexOfQibla) ? null : _cursor.getLong(_cursorIndexOfQibla);
                            _item_2.setQiblaTime(this.dateConverter.longToDateTime(_tmp_12));
                        }
                        if (_cursorIndexOfGregorianDate != -1) {
                            if (_cursor.isNull(_cursorIndexOfGregorianDate)) {
                                _tmpGregorianDate = null;
                            } else {
                                _tmpGregorianDate = _cursor.getLong(_cursorIndexOfGregorianDate);
                            }
                            _item_2.setGregorianDate(this.dateConverter.longToDateTime(_tmpGregorianDate));
                        }
                        if (_cursorIndexOfHijriDateStr != -1) {
                            String _tmpHijriDateStr = _cursor.getString(_cursorIndexOfHijriDateStr);
                            _item_2.setHijriDateStr(_tmpHijriDateStr);
                        }
                        if (_cursorIndexOfHijriDateShortStr != -1) {
                            String _tmpHijriDateShortStr = _cursor.getString(_cursorIndexOfHijriDateShortStr);
                            _item_2.setHijriDateShortStr(_tmpHijriDateShortStr);
                        }
                        if (_cursorIndexOfMoonPositionBg != -1) {
                            String _tmpMoonPositionBg = _cursor.getString(_cursorIndexOfMoonPositionBg);
                            _item_2.setMoonPositionBg(_tmpMoonPositionBg);
                        }
                        // Adds the row to the caller's own list object. That is the only way
                        // results leave this method, since it returns nothing.
                        _item_1.add(_item_2);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /** Every location, in the user's order. */
    public Single<List<MyLocation>> getLocations() {
        // fromCallable defers the work, so the callable runs only when the Single is subscribed
        // to, on the thread or scheduler doing the subscribing. The query is acquired at call
        // time, though, not at subscription.
        return Single.fromCallable(new LocationListCallable(this, RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0)));
    }

    /** The first location in the user's order with its prayer times, or empty when there is none. */
    public Maybe<ResultLocation> getLatest() {
        // ORDER BY `order` ASC with LIMIT 1 picks the row with the lowest order value. If two rows
        // share that value, SQLite decides which one comes first.
        return Maybe.fromCallable(new FirstLocationPrayerTimesCallable(this, RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order` ASC LIMIT 1", 0)));
    }

    /** The saved location with this district and city, with its prayer times, or empty. */
    public Maybe<ResultLocation> withLocation(String district, String city) {
        // Two placeholders, bound in order: district at position 1 and city at position 2, each
        // matched by exact equality. The WHERE clause has no LIMIT, so more than one row can
        // match.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM locations WHERE district = ? AND city = ?", 2);
        query.bindString(1, district);
        query.bindString(2, city);
        return Maybe.fromCallable(new FirstLocationWithTimesCallable(this, query));
    }

    /** Every location with its alarm settings, in the user's order. */
    public Single<List<MyLocationAlarmSettings>> getLocationAlarmSettingsList() {
        // Runs the same SELECT as getLocations but wraps it in a different callable, whose result
        // type pairs each location with alarm settings.
        return Single.fromCallable(new LocationAlarmSettingsCallable(this, RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order`", 0)));
    }
}
