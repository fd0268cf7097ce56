/*
 * Provides one shared Room database for the app and exposes its DAO objects. The first getInstance
 * call builds the database file through createDatabase, which uses the application context from
 * NVApp, so NVApp must already be constructed.
 */
package tr.gov.elbedor.namazvaktim.database

import androidx.room.Room
import androidx.room.RoomDatabase
import app.alarm.settings.dao.AlarmSettingsDaoImpl
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.alarm.settings.dao.VerseHadithPrayerDaoImpl
import tr.gov.elbedor.namazvaktim.NVApp

abstract class NVDatabase : RoomDatabase() {

    abstract fun userSettingsDao(): UserSettingsDaoImpl
    abstract fun alarmSettingsDao(): AlarmSettingsDaoImpl
    abstract fun prayerTimeDao(): PrayerTimeDaoImpl
    abstract fun locationDao(): LocationDaoImpl
    abstract fun verseHadithDao(): VerseHadithPrayerDaoImpl

    companion object {
        /**
         * Volatile so a database stored by one thread is seen by other threads without entering
         * the lock.
         */
        @Volatile
        private var instance: NVDatabase? = null

        fun getInstance(): NVDatabase =
            instance ?: synchronized(this) {
                instance ?: createDatabase().also { instance = it }
            }

        /**
         * Builds a new database on every call, so callers should go through getInstance.
         */
        fun createDatabase(): NVDatabase =
            Room
                .databaseBuilder(NVApp.getInstance().applicationContext, NVDatabase::class.java, "namaz_vaktim.db")
                .build()
    }
}
