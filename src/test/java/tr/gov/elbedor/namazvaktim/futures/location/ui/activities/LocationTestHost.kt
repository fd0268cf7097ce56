package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.R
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
        AppHost.background {
            val db = NVDatabase.getInstance()
            db.clearAllTables()
            Completable.fromCallable(InsertUserSettingsCallable(db.userSettingsDao(), UserSettings(0, LanguageEnum.EN))).blockingAwait()
        }
    }
}
