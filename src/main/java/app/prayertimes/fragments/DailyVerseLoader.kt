/*
 * Handles the result of a user-settings load. When there is no error and the settings are present,
 * it stores them on the hosting MainActivity. It then works out today's day of year in the
 * fragment's zone and queries verses_hadiths_prayers for that day on an IO thread.
 * VerseResultConsumer receives the row on the main thread, and an error is only logged.
 */
package app.prayertimes.fragments

import app.alarm.settings.dao.QueryVerseHadithPrayers
import androidx.room.RoomSQLiteQuery
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.models.UserSettings

class DailyVerseLoader<T1, T2>(val fragment: LocationFragment) : BiConsumer<T1, T2> {
    public override fun accept(settings: T1, error: T2) {
        // The BiConsumer gets either a value or an error; a null error with null settings returns
        // without querying.
        if (error == null) {
            val userSettings = settings as UserSettings?
            if (settings == null) {
                return
            }
            userSettings!!
            if (fragment.getActivity() != null) {
                val mainActivity = fragment.getActivity() as MainActivity?
                mainActivity!!.userSettings = userSettings
            }
            val verseDao = NVDatabase.getInstance().verseHadithDao()
            val timeZone = fragment.timeZone
            // Midnight in the place's zone fixes the day number, so a device already on 1 January
            // while the place is still on 31 December gives 365 or 366, not 1.
            val dayOfYear = DateTime().withZone(timeZone).withTime(0, 0, 0, 0).dayOfYear
            // The query has one bind slot, filled next with the day number.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM verses_hadiths_prayers WHERE day_of_year = ?", 1)
            query.bindLong(1, dayOfYear.toLong())
            Maybe.fromCallable(QueryVerseHadithPrayers(verseDao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VerseResultConsumer(this))
        } else {
            n0.log.Logger.logThrowable(error as Throwable?)
        }
    }
}
