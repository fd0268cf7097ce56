/*
 * Room DAO interface for user settings that declares no query methods.
 */
package app.alarm.settings.dao

import androidx.room.Dao

@Dao
interface UserSettingsDao
