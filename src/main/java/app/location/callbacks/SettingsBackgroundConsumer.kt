/*
 * Fills in the user's prayer period backgrounds the first time a location is resolved. If the
 * stored settings have no fajr background yet, all six backgrounds are copied from the first
 * prayer time entry of the response, written to the background preferences, and saved to the
 * settings table on an IO thread. When the fajr background is already set, or the settings query
 * failed, nothing changes.
 */
package app.location.callbacks

import app.alarm.settings.dao.UpdateUserSettingsCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.image.request.BackgroundPrefs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.internal.operators.completable.CompletableFromCallable
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

class SettingsBackgroundConsumer<T1, T2>(
    private val locationConsumer: LocationResponseConsumer<*>,
    private val response: ResultLocationResponse
) : BiConsumer<T1, T2> {

    override fun accept(value: T1, error: T2) {
        val settings = value as UserSettings?
        val e = error as Throwable?

        if (e == null) {
            // Requires a settings row; the fajr field alone marks whether backgrounds were set
            // before, so all six are overwritten together.
            if (settings!!.fajrBg == null) {
                settings.fajrBg = response.resultLocation!!.prayerTimes!![0].fajrBg
                settings.sunBg = response.resultLocation!!.prayerTimes!![0].sunBg
                settings.dhuhrBg = response.resultLocation!!.prayerTimes!![0].dhuhrBg
                settings.asrBg = response.resultLocation!!.prayerTimes!![0].asrBg
                settings.ishaBg = response.resultLocation!!.prayerTimes!![0].ishaBg
                settings.maghribBg = response.resultLocation!!.prayerTimes!![0].maghribBg
                // Each setter gets a non-null value, so a response entry missing one of these
                // backgrounds throws here before the settings row is updated.
                BackgroundPrefs.setFajrBackground(
                    locationConsumer.activity.applicationContext,
                    settings.fajrBg!!
                )
                BackgroundPrefs.setSunBackground(
                    locationConsumer.activity.applicationContext,
                    settings.sunBg!!
                )
                BackgroundPrefs.setDhuhrBackground(
                    locationConsumer.activity.applicationContext,
                    settings.dhuhrBg!!
                )
                BackgroundPrefs.setAsrBackground(
                    locationConsumer.activity.applicationContext,
                    settings.asrBg!!
                )
                BackgroundPrefs.setMaghribBackground(
                    locationConsumer.activity.applicationContext,
                    settings.maghribBg!!
                )
                BackgroundPrefs.setIshaBackground(
                    locationConsumer.activity.applicationContext,
                    settings.ishaBg!!
                )
                val settingsDao = NVDatabase.getInstance().userSettingsDao()
                // Fire-and-forget: the update is not tracked, and its completion or failure is not
                // observed.
                CompletableFromCallable(UpdateUserSettingsCallable(settingsDao, settings))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            }
        }
    }
}
