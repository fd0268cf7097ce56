/*
 * Entry step of the verses, hadiths and prayers refresh. Given user settings, it reads every
 * stored verses_hadiths_prayers row on the IO scheduler. On the main thread, it hands the rows to
 * a UserSettingsConsumer that fetches new content. A null settings value ends the chain.
 */
package app.cache.workers

import androidx.room.RoomSQLiteQuery
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.alarm.settings.dao.VerseHadithPrayerDaoImpl
import app.alarm.settings.dao.VerseHadithPrayersQuery
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.services.UpdateOnesDBService

class UpdateOnesDBConsumer(val service: UpdateOnesDBService) : Consumer<UserSettings?> {
    override fun accept(settings: UserSettings?) {
        if (settings != null) {
            val dao = NVDatabase.getInstance().verseHadithDao()
            val query = RoomSQLiteQuery.acquire("SELECT * FROM verses_hadiths_prayers", 0)
            // Maybe completes without a value when the callable returns null, and in that case
            // UserSettingsConsumer is never called.
            Maybe.fromCallable(VerseHadithPrayersQuery(dao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserSettingsConsumer(settings, this))
        }
    }
}
