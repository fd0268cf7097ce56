/*
 * Takes the stored rows and the user settings and requests fresh verses, hadiths and prayers for a
 * date and a language. A progress notification is shown while the request runs and removed at the
 * end. A response goes to VersesHadithsMerger and an error goes to ErrorLogConsumer.
 */
package app.cache.workers

import app.date.constants.DateConstants
import app.locale.LocaleHelper
import app.network.api.VersesService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.models.VerseHadithPrayer

class UserSettingsConsumer(val settings: UserSettings, val parentJob: UpdateOnesDBConsumer) : Consumer<MutableList<VerseHadithPrayer>> {
    override fun accept(versesHadithsPrayers: MutableList<VerseHadithPrayer>) {
        val fallbackDate = DateConstants.dateText
        // When rows are already stored, the request uses today's date formatted by
        // DateConstants.formatter. When none are stored, it uses the fixed DateConstants.dateText.
        val dateString: String = if(versesHadithsPrayers.isNotEmpty()) DateConstants.formatter.print(DateTime()) else fallbackDate
        parentJob.service.versesHadithsPrayersApiService
            .getVersesHadithsPrayers(
                date = dateString,
                language = LocaleHelper.toLocale(settings.defaultLanguage).language + "-" + LocaleHelper.toLocale(settings.defaultLanguage).country
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(NotificationShowConsumer(this))
            .doFinally(NotificationCancelAction(this))
            .subscribe(VersesHadithsMerger, ErrorLogConsumer)
    }
}
