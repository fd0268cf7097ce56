/*
 * Receives the server's prayer-time version response. When it succeeded and carries a result, the
 * consumer loads the user settings row off the main thread and hands it, together with the
 * response, to UpdateTimesConsumer. The constructor values are exposed as fields for that chained
 * consumer.
 */
package app.cache.workers

import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.SettingsQueryCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.models.responses.PrayerTimeVersionResponse
import tr.gov.elbedor.namazvaktim.services.UpdatePrayerTimesService

class VersionResponseConsumer(
    @JvmField val service: UpdatePrayerTimesService,
    @JvmField val locationRef: Ref.ObjectRef<Any?>,
    @JvmField val updateSucceeded: Ref.BooleanRef
) : Consumer<Any> {

    override fun accept(response: Any) {
        (response as PrayerTimeVersionResponse?)?.let {
            // An unsuccessful or null response is dropped without reading settings or starting any
            // update.
            if (!it.isSuccessful) {
                return
            }
            it.resultObject?.let { result ->
                val userSettingsDao = NVDatabase.getInstance().userSettingsDao()
                // Settings are kept in a single row with id 0.
                val query = RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
                // If the row is missing the Maybe completes empty, so UpdateTimesConsumer is never
                // called.
                Maybe.fromCallable(SettingsQueryCallable(userSettingsDao, query))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UpdateTimesConsumer(this, it))
            }
        }
    }

}
