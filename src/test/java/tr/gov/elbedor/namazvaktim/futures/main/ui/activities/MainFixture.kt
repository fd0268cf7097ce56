package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import android.content.Context
import android.widget.TextView
import app.alarm.settings.dao.InsertVerseHadithPrayersCallable
import app.image.request.ApiClientFactory
import app.network.api.VersesService
import io.reactivex.Single
import org.joda.time.DateTime
import org.robolectric.android.controller.ActivityController
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.models.UserSettings

/**
 * The state a user has after the first run and adding places from the list, made the way the app
 * makes it (the add-location screens are tested elsewhere): the server stand-in's monthly times
 * fetched through the app's Retrofit service, stored with the app's DAO callables (location row,
 * its times, its alarm row, the settings with the first day's backgrounds), the day's verses
 * downloaded as the app's background job does, the intro passed.
 */
object MainFixture {

    /** A fresh database for this test, the app's language as the Turkish settings row gives it. */
    fun freshDatabase() {
        AppHost.freshDatabase()
        BaseActivity.currentLanguage = LanguageEnum.TR
    }

    /** The places (server ids) saved in this order, with the day's verses; returns what was stored. */
    fun savePlaces(vararg cityIds: Int): List<AppHost.Saved> {
        freshDatabase()
        val saved = cityIds.mapIndexed { order, cityId -> AppHost.save(AppHost.monthOf(cityId).apply { location!!.order = order }) }
        val first = saved[0].times[0]
        AppHost.settings(UserSettings(0, LanguageEnum.TR).apply {
            fajrBg = first.fajrBg; sunBg = first.sunBg; dhuhrBg = first.dhuhrBg
            asrBg = first.asrBg; maghribBg = first.maghribBg; ishaBg = first.ishaBg
        })
        AppHost.background {
            val texts = ApiClientFactory.createService(VersesService::class.java)
                .getVersesHadithsPrayers(DateTime.now().toString("yyyy-MM-dd 00:00:00.000"), "tr-TR").blockingFirst().resultsObject!!
            Single.fromCallable(InsertVerseHadithPrayersCallable(NVDatabase.getInstance().verseHadithDao(),
                listOfNotNull(texts.verse, texts.hadith, texts.prayer).flatten())).blockingGet()
        }
        AppHost.app.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).edit().putBoolean("isIntroModePassed", true).commit()
        return saved
    }

    fun launchMain(): ActivityController<MainActivity> {
        AppHost.boot()
        return AppHost.launch(MainActivity::class.java) { it.findViewById<TextView>(tr.gov.elbedor.namazvaktim.R.id.tvIsha)?.text?.isNotEmpty() == true }
    }

    fun text(activity: android.app.Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /**
     * The texts a TextSwitcher holds. Robolectric's ViewAnimator shadow keeps its own shown index,
     * so the switcher's getNextView/currentView don't follow setText there; the newest text is read
     * from what its two views hold.
     */
    fun switcherTexts(activity: android.app.Activity, id: Int): List<String> =
        activity.findViewById<android.widget.TextSwitcher>(id).let { s -> (0 until s.childCount).map { (s.getChildAt(it) as TextView).text.toString() } }.filter { it.isNotEmpty() }

    /** A TextSwitcher's title: the one text it holds. */
    fun switcherText(activity: android.app.Activity, id: Int): String = switcherTexts(activity, id).lastOrNull() ?: ""
}
