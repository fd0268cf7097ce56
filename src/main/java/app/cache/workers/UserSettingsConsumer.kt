package app.cache.workers

import app.date.constants.DateConstants
import app.locale.LocaleHelper
import app.network.api.VersesService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.models.VerseHadithPrayer

class UserSettingsConsumer(val settings: UserSettings, val parentJob: UpdateOnesDBConsumer) : Consumer<MutableList<VerseHadithPrayer>> {
    override fun accept(t: MutableList<VerseHadithPrayer>) {
        val prayedDate = DateConstants.instance.dateText
        // A non-empty local table asks for today's date. An empty one falls back to DateConstants'
        // dateText.
        val dateString: String = if(t.isNotEmpty()) DateConstants.formatter.d(DateTime()) else prayedDate
        (parentJob.service.apiServiceLazy.value as VersesService)
            .getVersesHadithsPrayers(
                date = dateString,
                language = LocaleHelper.toLocale(settings.defaultLanguage).language + "-" + LocaleHelper.toLocale(settings.defaultLanguage).country
            ).subscribeOn(e0.a.w.a.b)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(NotificationShowConsumer(this))
            .doFinally(NotificationCancelAction(this))
            .subscribe(VersesHadithsMerger, ErrorLogConsumer)
    }
}
