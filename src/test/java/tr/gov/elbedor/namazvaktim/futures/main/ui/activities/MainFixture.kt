package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import app.alarm.settings.dao.AlarmSettingsInsertCallable
import app.alarm.settings.dao.InsertLocationCallable
import app.alarm.settings.dao.InsertPrayerTimes
import app.alarm.settings.dao.InsertUserSettingsCallable
import app.alarm.settings.dao.InsertVerseHadithPrayersCallable
import app.image.request.ApiClientFactory
import app.network.api.LocationService
import app.network.api.VersesService
import io.reactivex.Completable
import io.reactivex.Single
import org.joda.time.DateTime
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.UserSettings

/**
 * The state a user has after the first run and adding places from the list, made the way the app
 * makes it (the add-location screens are tested elsewhere): the server stand-in's monthly times
 * fetched through the app's Retrofit service, stored with the app's DAO callables (location row,
 * its times, its alarm row, the settings with the first day's backgrounds), the day's verses
 * downloaded as the app's background job does, the intro passed.
 */
object MainFixture {

    class Saved(val location: MyLocation, val times: List<PrayerTime>)

    /** A fresh database for this test (Room's instance is a static that outlives a test's app). */
    fun freshDatabase() {
        NVDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        BaseActivity.currentLanguage = LanguageEnum.TR
    }

    /** As AppHost.boot, but each bound service answers only its own intent (AppHost.boot's binder is Robolectric's default for every bindService, so the last service answered them all). */
    fun bootServices() {
        AppHost.port
        val app = AppHost.app
        val created = ArrayList<() -> Unit>()
        for (service in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services!!) {
            val intent = Intent().setClassName(app.packageName, service.name)
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildService(Class.forName(service.name) as Class<Service>, intent)
            val binder = runCatching { controller.get().onBind(intent) }.getOrNull() ?: continue
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, binder)
            created.add { controller.create() }
        }
        // Created once every binding is known: a service's onCreate may already bind another.
        created.forEach { it() }
    }

    /** The places (server ids) saved in this order, with the day's verses; returns what was stored. */
    fun savePlaces(vararg cityIds: Int): List<Saved> = AppHost.port.let { AppHost.background {
        freshDatabase()
        val db = NVDatabase.getInstance()
        val service = ApiClientFactory.createService(LocationService::class.java)
        val saved = cityIds.mapIndexed { order, cityId ->
            val result = service.getPrayerTimes("NamazVakti/Aylik", cityId, null, null).blockingFirst().resultLocation!!
            val location = result.location!!
            location.order = order
            location.id = Single.fromCallable(InsertLocationCallable(db.locationDao(), location)).blockingGet()
            result.prayerTimes!!.forEach { it.lid = location.id!!.toInt() }
            Completable.fromCallable(InsertPrayerTimes(db.prayerTimeDao(), result.prayerTimes!!)).blockingAwait()
            Completable.fromCallable(AlarmSettingsInsertCallable(db.alarmSettingsDao(), AlarmSettings(location.id!!.toInt()))).blockingAwait()
            Saved(location, result.prayerTimes!!)
        }
        val first = saved[0].times[0]
        val settings = UserSettings(0, LanguageEnum.TR).apply {
            fajrBg = first.fajrBg; sunBg = first.sunBg; dhuhrBg = first.dhuhrBg
            asrBg = first.asrBg; maghribBg = first.maghribBg; ishaBg = first.ishaBg
        }
        Completable.fromCallable(InsertUserSettingsCallable(db.userSettingsDao(), settings)).blockingAwait()
        val texts = ApiClientFactory.createService(VersesService::class.java)
            .getVersesHadithsPrayers(DateTime.now().toString("yyyy-MM-dd 00:00:00.000"), "tr-TR").blockingFirst().resultsObject!!
        Single.fromCallable(InsertVerseHadithPrayersCallable(db.verseHadithDao(),
            listOfNotNull(texts.verse, texts.hadith, texts.prayer).flatten())).blockingGet()
        AppHost.app.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE).edit().putBoolean("isIntroModePassed", true).commit()
        saved
    } }

    fun launchMain(): ActivityController<MainActivity> {
        bootServices()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppHost.settle { controller.get().findViewById<View>(tr.gov.elbedor.namazvaktim.R.id.tvIsha)?.let { (it as TextView).text.isNotEmpty() } == true }
        return controller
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
