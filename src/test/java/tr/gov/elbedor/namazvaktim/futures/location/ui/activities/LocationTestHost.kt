package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.R
import app.image.request.ApiClientFactory
import app.network.api.LocationSearchService
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.models.UserSettings

/** What the location tests share: the host booted and the database as the first run leaves it. */
object LocationTestHost {
    /**
     * Server up, a fresh database (its instance outlives a test), the language the settings row holds
     * (the splash sets it) and the splash's settings row.
     */
    fun freshStart() {
        AppHost.freshDatabase()
        AppHost.boot()
        BaseActivity.currentLanguage = LanguageEnum.EN
        AppHost.settings(UserSettings(0, LanguageEnum.EN))
    }

    /** Leaves the database empty for the next test class (the instance and its rows outlive a test). */
    fun emptied() = AppHost.background { NVDatabase.getInstance().clearAllTables() }

    /** The server's month for place `id` stored under its English names, with its alarm row, as the list screen leaves it; `change` alters the times first. */
    fun stored(id: Int, change: (PrayerTime) -> Unit = {}): Long =
        AppHost.save(monthOf(id).apply { prayerTimes!!.forEach(change) }).location.id!!

    /** The server's monthly answer for place `id`, its names filled in English as the list screen does. */
    fun monthOf(id: Int): ResultLocation {
        val result = AppHost.monthOf(id)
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
