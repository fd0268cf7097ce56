/*
 * Loads one UserSettings record from the settings DAO's database, mapping only the first row and
 * returning null when the query finds none. The language code is resolved inline by a chain of
 * comparisons, and the voice code goes through the DAO's voice converter. Three flag columns
 * become booleans and six background strings are copied. The cursor is closed on every path, and
 * the held query is released on finalization.
 */
package app.alarm.settings.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.Objects;
import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum;
import tr.gov.elbedor.namazvaktim.futures.location.utils.VoiceEnum;
import tr.gov.elbedor.namazvaktim.models.UserSettings;

public class SettingsQueryCallable implements Callable<UserSettings> {
    public final UserSettingsDaoImpl settingsDao;

    public final RoomSQLiteQuery query;

    public SettingsQueryCallable(UserSettingsDaoImpl userSettingsDaoImpl, RoomSQLiteQuery query) {
        this.settingsDao = userSettingsDaoImpl;
        this.query = query;
    }

    @Override
    public UserSettings call() throws Exception {
        UserSettings userSettings;
        Cursor cursor = DBUtil.query(this.settingsDao.database, this.query, false, null);
        try {
            // All thirteen names must be in the result; if one is missing, the lookup throws
            // before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int languageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "default_language");
            int voiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "voice");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "prayer_time_version");
            int notificationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_prayer_times_notification_active");
            int silentModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_silent_mode_active");
            int monthlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_monthly_prayer_times_active");
            int fajrBgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fajr_bg");
            int sunBgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sun_bg");
            int dhuhrBgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dhuhr_bg");
            int asrBgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "asr_bg");
            int maghribBgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "maghrib_bg");
            int ishaBgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isha_bg");
            if (cursor.moveToFirst()) {
                // id and prayer_time_version are read as primitive ints with no null check.
                int id = cursor.getInt(idIndex);
                Integer languageValue = cursor.isNull(languageIndex) ? null : Integer.valueOf(cursor.getInt(languageIndex));
                // Only the presence of languageConverter is checked here, since the mapping below
                // is done inline without calling it; requireNonNull throws a NullPointerException
                // if the DAO has no converter.
                Objects.requireNonNull(this.settingsDao.languageConverter);
                // Stored language codes: 0 TR, 1 EN, 2 RU, 3 AR, 4 KA.
                LanguageEnum languageEnum = LanguageEnum.TR;
                // Each level either keeps the enum it just set or moves on. A stored 3, for
                // example, fails the 0, 1 and 2 tests, leaves languageEnum2 at AR and assigns it.
                // A null, or any code outside 0 to 4 such as 7, reaches the innermost branch and
                // yields a null language.
                if (!(languageValue != null && languageValue.intValue() == 0)) {
                    languageEnum = LanguageEnum.EN;
                    if (!(languageValue != null && languageValue.intValue() == 1)) {
                        languageEnum = LanguageEnum.RU;
                        if (languageValue == null || languageValue.intValue() != 2) {
                            LanguageEnum languageEnum2 = LanguageEnum.AR;
                            if (languageValue == null || languageValue.intValue() != 3) {
                                languageEnum2 = LanguageEnum.KA;
                                if (languageValue == null || languageValue.intValue() != 4) {
                                    languageEnum2 = null;
                                }
                            }
                            languageEnum = languageEnum2;
                        }
                    }
                }
                Integer voiceValue = cursor.isNull(voiceIndex) ? null : Integer.valueOf(cursor.getInt(voiceIndex));
                // Unlike language, the voice value goes through voiceConverter.integerToVoiceType,
                // and so does a null.
                VoiceEnum voice = this.settingsDao.voiceConverter.integerToVoiceType(voiceValue);
                int prayerTimeVersion = cursor.getInt(versionIndex);
                boolean monthlyActive = false;
                // Each flag is true for any nonzero integer, so 1 and 5 both count as active and
                // only 0 is inactive.
                boolean notificationActive = cursor.getInt(notificationIndex) != 0;
                boolean silentModeActive = cursor.getInt(silentModeIndex) != 0;
                if (cursor.getInt(monthlyIndex) != 0) {
                    monthlyActive = true;
                }
                // The argument order must match the UserSettings constructor: id, language, voice
                // and version, then the notification, silent and monthly flags, then the six
                // backgrounds from fajr to isha.
                userSettings = new UserSettings(id,
                        languageEnum,
                        voice, prayerTimeVersion, notificationActive,
                        silentModeActive,
                        monthlyActive,
                        cursor.getString(fajrBgIndex),
                        cursor.getString(sunBgIndex),
                        cursor.getString(dhuhrBgIndex),
                        cursor.getString(asrBgIndex),
                        cursor.getString(maghribBgIndex),
                        cursor.getString(ishaBgIndex));
            } else {
                // No row gives null here rather than an exception.
                userSettings = null;
            }
            return userSettings;
        } finally {
            cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected.
    @Override
    public void finalize() {
        this.query.release();
    }
}
