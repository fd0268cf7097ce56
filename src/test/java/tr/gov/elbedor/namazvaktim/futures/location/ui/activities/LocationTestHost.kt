package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.R
import app.alarm.settings.dao.AlarmSettingsInsertCallable
import app.alarm.settings.dao.InsertLocationCallable
import app.alarm.settings.dao.InsertPrayerTimes
import app.image.request.ApiClientFactory
import app.network.api.LocationSearchService
import app.network.api.LocationService
import io.reactivex.Single
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import app.alarm.settings.dao.InsertUserSettingsCallable
import io.reactivex.Completable
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.models.UserSettings

/** What the location tests share: the host booted and the database as the first run leaves it. */
object LocationTestHost {
    /**
     * Server up, the language the settings row holds (the splash sets it), tables emptied (the database instance outlives a test), the splash's settings row.
     * AppHost.boot registers each binder as Robolectric's default for every bindService, so the last
     * service's binder answers all; each service of the manifest is registered here for its own intents.
     */
    fun freshStart() {
        AppHost.boot()
        val info = AppHost.app.packageManager.getPackageInfo(AppHost.app.packageName, PackageManager.GET_SERVICES)
        for (service in info.services!!) {
            val intent = Intent().setClassName(AppHost.app.packageName, service.name)
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(service.name) as Class<Service>
            val binder = runCatching { Robolectric.buildService(type, intent).create().get().onBind(intent) }.getOrNull() ?: continue
            for (action in listOf(null, AppHost.app.getString(R.string.location_service)))
                shadowOf(AppHost.app).setComponentNameAndServiceForBindServiceForIntent(Intent(intent).setAction(action), intent.component, binder)
        }
        BaseActivity.currentLanguage = LanguageEnum.EN
        AppHost.background {
            val db = NVDatabase.getInstance()
            db.clearAllTables()
            Completable.fromCallable(InsertUserSettingsCallable(db.userSettingsDao(), UserSettings(0, LanguageEnum.EN))).blockingAwait()
        }
    }

    /** Starts the activity as AppHost.launch does, without its fixed 6 s wait: the looper is run once, tests settle on their own conditions. */
    fun <T : android.app.Activity> launch(type: Class<T>, intent: Intent = Intent(AppHost.app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(android.os.Looper.getMainLooper()).idle() }

    /** Leaves the database empty for the next test class (the instance and its rows outlive a test). */
    fun emptied() = AppHost.background { NVDatabase.getInstance().clearAllTables() }

    /** The server's month for place `id` stored under its English names, with its alarm row, as the list screen leaves it; `change` alters the times first. */
    fun stored(id: Int, change: (PrayerTime) -> Unit = {}): Long = AppHost.background {
        val db = NVDatabase.getInstance()
        val result = monthOf(id)
        val lid = Single.fromCallable(InsertLocationCallable(db.locationDao(), result.location!!)).blockingGet()
        result.prayerTimes!!.forEach { it.lid = lid.toInt(); change(it) }
        Completable.fromCallable(InsertPrayerTimes(db.prayerTimeDao(), result.prayerTimes!!)).blockingAwait()
        Completable.fromCallable(AlarmSettingsInsertCallable(db.alarmSettingsDao(), AlarmSettings(lid.toInt()))).blockingAwait()
        lid
    }

    /** The server's monthly answer for place `id`, its names filled in English as the list screen does. */
    fun monthOf(id: Int): ResultLocation {
        val result = ApiClientFactory.createService(LocationService::class.java)
            .getPrayerTimes("NamazVakti/Aylik", id, null, null).blockingFirst().resultLocation!!
        val place = ApiClientFactory.createService(LocationSearchService::class.java).searchByName(result.location!!.district ?: "")
        result.location!!.apply {
            val hit = place.blockingFirst().resultSearchLocations!!.searchLocations!!.first { it.cityID == id }
            district = hit.cityNameEN; city = hit.stateNameEN; country = hit.countryNameEN
        }
        return result
    }

    /** The first location's question (keep it up to date?) answered Yes: the main screen opens, the choice stored. */
    fun firstLocationAnsweredYes(activity: android.app.Activity) {
        AppHost.settle { AppHost.openDialog()?.findViewById<android.view.View>(R.id.dialogYesNoBtnYes) != null }
        AppHost.openDialog()!!.findViewById<android.view.View>(R.id.dialogYesNoBtnYes).performClick()
        AppHost.settle { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        org.junit.Assert.assertEquals(tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity::class.java.name, next.component!!.className)
        org.junit.Assert.assertTrue(next.getBooleanExtra("is_from_add_location", false))
        org.junit.Assert.assertTrue(activity.getSharedPreferences("namaz_vaktim_pref", 0).getBoolean("isLocationAlwaysUpToDate", false))
    }
}
