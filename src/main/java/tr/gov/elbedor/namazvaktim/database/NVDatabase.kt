package tr.gov.elbedor.namazvaktim.database

import androidx.room.Room
import androidx.room.RoomDatabase
import app.alarm.settings.dao.LocationDao
import app.alarm.settings.dao.PrayerTimesDao
import app.alarm.settings.dao.PrayerTimesQueryDao
import app.prayer.times.core.database.dao.VerseHadithDao
import app.alarm.settings.dao.VersionDao
import tr.gov.elbedor.namazvaktim.NVApp

abstract class NVDatabase : RoomDatabase() {

    abstract fun getLocationDao(): VersionDao
    abstract fun getAlarmDao(): PrayerTimesDao
    abstract fun getSettingsDao(): PrayerTimesQueryDao
    abstract fun getPrayerTimeDao(): LocationDao
    abstract fun getCityDao(): VerseHadithDao

    companion object {
        @Volatile
        private var instance: NVDatabase? = null

        /**
         * Double-checked locking. The volatile read skips the lock once the database is set. The
         * second check inside the lock stops two threads from each building one.
         */
        fun getDatabase(): NVDatabase =
            instance ?: synchronized(this) {
                instance ?: createDatabase().also { instance = it }
            }

        /**
         * Builds a new database on every call, so callers should go through getDatabase.
         */
        fun createDatabase(): NVDatabase =
            Room
                .databaseBuilder(NVApp.getInstance().applicationContext, NVDatabase::class.java, "namaz_vaktim.db")
                .build()
    }
}
