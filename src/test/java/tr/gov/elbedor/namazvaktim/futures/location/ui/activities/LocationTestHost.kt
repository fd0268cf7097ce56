package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.services.GMSLocationService
import tr.gov.elbedor.namazvaktim.futures.location.services.HMSLocationService
import app.alarm.settings.dao.InsertUserSettingsCallable
import io.reactivex.Completable
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.models.UserSettings

/** What the location tests share: the host booted and the database as the first run leaves it. */
object LocationTestHost {
    /**
     * Server up, tables emptied (the database instance outlives a test), the splash's settings row.
     * AppHost.boot registers each binder as Robolectric's default for every bindService, so the last
     * service's binder answers all; the location services are registered here for their own intents.
     */
    fun freshStart() {
        AppHost.boot()
        for (type in listOf(GMSLocationService::class.java, HMSLocationService::class.java)) {
            val intent = Intent(AppHost.app, type)
            val binder = Robolectric.buildService(type, intent).create().get().onBind(intent)
            for (action in listOf(null, AppHost.app.getString(R.string.location_service)))
                shadowOf(AppHost.app).setComponentNameAndServiceForBindServiceForIntent(Intent(intent).setAction(action), intent.component, binder)
        }
        AppHost.background {
            val db = NVDatabase.getInstance()
            db.clearAllTables()
            Completable.fromCallable(InsertUserSettingsCallable(db.userSettingsDao(), UserSettings(0, LanguageEnum.EN))).blockingAwait()
        }
    }
}
