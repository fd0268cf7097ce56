/*
 * Fills in the per-prayer background images when none are stored yet. From the stored UserSettings
 * and the parent's location response, it copies the six backgrounds of the first prayer time entry
 * into the settings. It then mirrors them into BackgroundPrefs and writes the settings back on the
 * io scheduler. Whether backgrounds exist is judged by fajrBg alone, and the activity is reached
 * through parent.owner.owner.
 */
package app.location.callbacks

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import app.image.request.BackgroundPrefs
import app.alarm.settings.dao.UpdateUserSettingsCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.util.text.StringFormatUtils
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

class SaveBackgroundsCallback(val parent: LocationMerger<*, *>, val response: ResultLocationResponse)
  : BiConsumer<Any?, Any?> {
  
  override fun accept(result: Any?, e: Any?) {
    // A failed or empty settings read (null, with or without an error) leaves the backgrounds as they are.
    if (result == null) return
    val userSettings = result as UserSettings
    
    // Backgrounds are taken from the first prayer time only when none are stored yet
    if (userSettings.fajrBg == null) {
      userSettings.let {
        // getPrayerTimeAt is called again for each field, every time with index 0.
        it.fajrBg = (StringFormatUtils.getPrayerTimeAt(response, 0) as PrayerTime).fajrBg
        it.sunBg = (StringFormatUtils.getPrayerTimeAt(response, 0) as PrayerTime).sunBg
        it.dhuhrBg = (StringFormatUtils.getPrayerTimeAt(response, 0) as PrayerTime).dhuhrBg
        it.asrBg = (StringFormatUtils.getPrayerTimeAt(response, 0) as PrayerTime).asrBg
        it.ishaBg = (StringFormatUtils.getPrayerTimeAt(response, 0) as PrayerTime).ishaBg
        it.maghribBg = (StringFormatUtils.getPrayerTimeAt(response, 0) as PrayerTime).maghribBg
      }
      // All six copied values must be non-null; a null one makes its !! throw, which leaves the
      // later preferences and the database update undone.
      BackgroundPrefs.setFajrBackground(parent.owner.owner.activity.applicationContext, userSettings.fajrBg!!)
      BackgroundPrefs.setSunBackground(parent.owner.owner.activity.applicationContext, userSettings.sunBg!!)
      BackgroundPrefs.setDhuhrBackground(parent.owner.owner.activity.applicationContext, userSettings.dhuhrBg!!)
      BackgroundPrefs.setAsrBackground(parent.owner.owner.activity.applicationContext, userSettings.asrBg!!)
      BackgroundPrefs.setMaghribBackground(parent.owner.owner.activity.applicationContext, userSettings.maghribBg!!)
      BackgroundPrefs.setIshaBackground(parent.owner.owner.activity.applicationContext, userSettings.ishaBg!!)
      
      val userSettingsDao = NVDatabase.getInstance().userSettingsDao() as UserSettingsDaoImpl
      // subscribe() is given no callbacks, so neither completion nor an error of the update is
      // observed here.
      Completable.fromCallable(UpdateUserSettingsCallable(userSettingsDao, userSettings))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe()
    }
  }
}
