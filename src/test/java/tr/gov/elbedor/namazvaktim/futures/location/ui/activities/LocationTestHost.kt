package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import app.alarm.settings.dao.InsertUserSettingsCallable
import io.reactivex.Completable
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.language.utils.LanguageEnum
import tr.gov.elbedor.namazvaktim.models.UserSettings

/** What the location tests share: the host booted and the database as the first run leaves it. */
object LocationTestHost {
    /** Server up, tables emptied (the database instance outlives a test), the splash's settings row. */
    fun freshStart() {
        AppHost.boot()
        AppHost.background {
            val db = NVDatabase.getInstance()
            db.clearAllTables()
            Completable.fromCallable(InsertUserSettingsCallable(db.userSettingsDao(), UserSettings(0, LanguageEnum.EN))).blockingAwait()
        }
    }
}
