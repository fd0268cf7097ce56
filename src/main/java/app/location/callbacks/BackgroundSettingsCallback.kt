/*
 * Fills in a user's six prayer background settings from a location response when they are missing.
 * It serves as the BiConsumer of a reactive call that yields the stored UserSettings or an error.
 * When no error came and fajrBg is still unset, it copies every background from the response's
 * first prayer time entry, mirrors them into BackgroundPrefs, and writes the settings back through
 * the DAO on the io scheduler.
 */
package app.location.callbacks

import app.image.request.BackgroundPrefs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.internal.operators.completable.CompletableFromCallable
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse
import app.alarm.settings.dao.UpdateUserSettingsCallable
import app.alarm.settings.dao.UserSettingsDaoImpl

/** The response's resultLocation under its JSON key (resultObject), as this class reads it. */
private val ResultLocationResponse.resultObject get() = resultLocation

// Persists UI background settings after a location response is received.
internal class BackgroundSettingsCallback<T1 : Any?, T2 : Any?>(val owner: ListLocationResponseHandler, private val response: ResultLocationResponse) : BiConsumer<T1, T2> {
    override fun accept(first: T1, second: T2) {
        val settings = first as UserSettings?
        val throwable = second as Throwable?
        if (throwable == null && settings!!.fajrBg == null) {
            settings.fajrBg = response.resultObject!!.prayerTimes!![0].fajrBg
            settings.sunBg = response.resultObject!!.prayerTimes!![0].sunBg
            settings.dhuhrBg = response.resultObject!!.prayerTimes!![0].dhuhrBg
            settings.asrBg = response.resultObject!!.prayerTimes!![0].asrBg
            settings.ishaBg = response.resultObject!!.prayerTimes!![0].ishaBg
            settings.maghribBg = response.resultObject!!.prayerTimes!![0].maghribBg
            // Each preference is written from the value just copied into settings, so the
            // preferences and the database row get the same six backgrounds.
            BackgroundPrefs.setFajrBackground(owner.activity.applicationContext, settings.fajrBg!!)
            BackgroundPrefs.setSunBackground(owner.activity.applicationContext, settings.sunBg!!)
            BackgroundPrefs.setDhuhrBackground(owner.activity.applicationContext, settings.dhuhrBg!!)
            BackgroundPrefs.setAsrBackground(owner.activity.applicationContext, settings.asrBg!!)
            BackgroundPrefs.setMaghribBackground(owner.activity.applicationContext, settings.maghribBg!!)
            BackgroundPrefs.setIshaBackground(owner.activity.applicationContext, settings.ishaBg!!)
            val db = NVDatabase.getInstance()
            val userSettingsDao = db.userSettingsDao()
            // The update runs on an io thread and is observed on the main thread with no handlers,
            // so the caller is not told when it finishes.
            CompletableFromCallable(UpdateUserSettingsCallable(userSettingsDao as UserSettingsDaoImpl, settings)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe()
        }
    }
}
