/*
 * Fills in the user's prayer background settings from a fresh location response, but only once. It
 * receives the settings read started by LocationSaveHandler and does nothing on error. When the
 * stored settings have no fajr background, all six backgrounds are taken from the first
 * prayer-time entry. They are then written to BackgroundPrefs and saved back through
 * UpdateUserSettingsCallable on the io scheduler.
 */
package app.location.callbacks

import app.alarm.settings.dao.UpdateUserSettingsCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.image.request.BackgroundPrefs
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

class SettingsBackgroundSaver<T1, T2>(val owner: LocationSaveHandler<*>, val response: ResultLocationResponse) : BiConsumer<T1, T2> {
    override fun accept(value: T1, error: T2) {
        var settings = value as UserSettings?
        var e = error as Throwable?
        if (e == null) {
            // Only fajrBg is checked, as the marker for whether backgrounds were ever set; a
            // non-null value leaves all six untouched.
            if (settings!!.fajrBg == null) {
                // Index 0 needs at least one prayer-time entry in the response.
                settings.fajrBg = response.resultLocation!!.prayerTimes!![0].fajrBg
                settings.sunBg = response.resultLocation!!.prayerTimes!![0].sunBg
                settings.dhuhrBg = response.resultLocation!!.prayerTimes!![0].dhuhrBg
                settings.asrBg = response.resultLocation!!.prayerTimes!![0].asrBg
                settings.ishaBg = response.resultLocation!!.prayerTimes!![0].ishaBg
                settings.maghribBg = response.resultLocation!!.prayerTimes!![0].maghribBg
                // Each value must be non-null in the first entry, or the !! throws before the
                // settings are saved.
                BackgroundPrefs.setFajrBackground(owner.activity.applicationContext, settings.fajrBg!!)
                BackgroundPrefs.setSunBackground(owner.activity.applicationContext, settings.sunBg!!)
                BackgroundPrefs.setDhuhrBackground(owner.activity.applicationContext, settings.dhuhrBg!!)
                BackgroundPrefs.setAsrBackground(owner.activity.applicationContext, settings.asrBg!!)
                BackgroundPrefs.setMaghribBackground(owner.activity.applicationContext, settings.maghribBg!!)
                BackgroundPrefs.setIshaBackground(owner.activity.applicationContext, settings.ishaBg!!)
                val userSettingsDao = NVDatabase.getInstance().userSettingsDao() as UserSettingsDaoImpl
                Completable.fromCallable(UpdateUserSettingsCallable(userSettingsDao, settings)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe()
            }
        }
    }
}
