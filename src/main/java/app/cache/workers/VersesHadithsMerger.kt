/*
 * Final consumer of the verses request. For a successful response with a result object, it joins
 * the verse, hadith, prayer and calendar lists in that order into one list. It inserts that list
 * on the IO scheduler. RxEventPublisher then posts an update event on the main thread if the
 * insert succeeded.
 */
package app.cache.workers

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.alarm.settings.dao.InsertVerseHadithPrayersCallable
import app.alarm.settings.dao.VerseHadithPrayerDaoImpl
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.VerseHadithPrayer
import tr.gov.elbedor.namazvaktim.models.responses.VersesHadithsPrayersResponse

object VersesHadithsMerger : Consumer<VersesHadithsPrayersResponse?> {
    override fun accept(versesHadithsPrayersResponse: VersesHadithsPrayersResponse?) {
        // A null or unsuccessful response, or one with no result object, is dropped with no insert
        // and no event.
        if (
            versesHadithsPrayersResponse == null
            || !versesHadithsPrayersResponse.isSuccessful
            || versesHadithsPrayersResponse.resultsObject == null
        ) return
        val mergedVHP: ArrayList<VerseHadithPrayer> = ArrayList()
        // A null category is skipped. For example, 3 verses, no hadiths, 2 prayers and 1 calendar
        // entry give a list of 6.
        versesHadithsPrayersResponse.resultsObject!!.verse?.let { mergedVHP.addAll(it) }
        versesHadithsPrayersResponse.resultsObject!!.hadith?.let { mergedVHP.addAll(it) }
        versesHadithsPrayersResponse.resultsObject!!.prayer?.let { mergedVHP.addAll(it) }
        versesHadithsPrayersResponse.resultsObject!!.calendar?.let { mergedVHP.addAll(it) }
        val dao = NVDatabase.getInstance().verseHadithDao()
        // The insert result itself is not used; only RxEventPublisher reacts, and only to whether
        // an error occurred.
        Single.fromCallable(InsertVerseHadithPrayersCallable(dao, mergedVHP))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent(RxEventPublisher)
                .subscribe()
    }
}
