/*
 * Reacts to the boot-completed broadcast by rescheduling alarms for all locations, restoring
 * widget updates and reloading user settings off the main thread. Widget work runs only when the
 * isWidgetEnabled preference is set. The settings row with id 0 is read on the IO scheduler and
 * handed, on the main thread, to BootSettingsConsumer. That consumer may register the prayer-times
 * screen receiver and may schedule silent mode from the first location by order.
 */
package tr.gov.elbedor.namazvaktim.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.FirstLocationPrayerTimesCallable
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.SettingsQueryCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.alarm.AlarmScheduler
import app.alarm.SilentModeScheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import io.reactivex.schedulers.Schedulers
import n0.log.Logger
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.app_widgets.services.AppWidgetDefaultService
import tr.gov.elbedor.namazvaktim.futures.app_widgets.ui.widgets.AppWidgetDefault
import tr.gov.elbedor.namazvaktim.models.UserSettings
import tr.gov.elbedor.namazvaktim.services.PrayerTimesNotificationService

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other action is ignored, and a null intent also fails this check.
        if (Intent.ACTION_BOOT_COMPLETED == intent?.action) {
            Logger.verbose("StartUpBootReceiver BOOT_COMPLETED")
            AlarmScheduler.scheduleAllLocations()

            // context is asserted non-null here, so a boot broadcast with a null context would
            // throw.
            val sharedPreferences = context!!.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
            val isWidgetEnabled = sharedPreferences.getBoolean("isWidgetEnabled", false)
            if (isWidgetEnabled) {
                val appWidgetService = AppWidgetDefault.service
                // A null service is handled by binding with BIND_AUTO_CREATE, which creates the
                // service if it is not running.
                if (appWidgetService != null) {
                    appWidgetService.updateWidgets()
                } else {
                    val serviceIntent = Intent(NVApp.getInstance(), AppWidgetDefaultService::class.java)
                    NVApp.getInstance().bindService(serviceIntent, AppWidgetDefault.connection, Context.BIND_AUTO_CREATE)
                }

                // Screen on and screen off broadcasts go to the shared widget screen receiver,
                // which is registered against the application context.
                BaseActivity.appWidgetScreenReceiver.register(
                    NVApp.getInstance(),
                    IntentFilter().apply {
                        addAction(Intent.ACTION_SCREEN_ON)
                        addAction(Intent.ACTION_SCREEN_OFF)
                    },
                )
            }

            val settingsDao = NVDatabase.getInstance().userSettingsDao()
            val query = RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
            // doOnEvent receives the settings, a null for an empty result, or an error, and
            // subscribe starts the query.
            CompositeDisposable().add(
                MaybeFromCallable(SettingsQueryCallable(settingsDao, query))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent(BootSettingsConsumer.instance)
                    .subscribe()
            )
        }
    }

    /**
     * Receives the Maybe outcome, and an error or a missing settings row stops all follow-up work.
     */
    class BootSettingsConsumer : BiConsumer<UserSettings?, Throwable?> {
        override fun accept(settings: UserSettings?, throwable: Throwable?) {
            if (throwable != null || settings == null) {
                return
            }

            if (settings.isPrayerTimesNotificationActive) {
                PrayerTimesNotificationService().registerScreenReceiver()
            }

            if (settings.isSilentModeActive) {
                val locationDao = NVDatabase.getInstance().locationDao()
                // Only the location with the lowest order value is loaded, and its prayer times
                // drive silent mode scheduling on the main thread.
                val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order` ASC LIMIT 1", 0)
                CompositeDisposable().add(
                    MaybeFromCallable(FirstLocationPrayerTimesCallable(locationDao, query))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent(SilentModeScheduler.PrayerTimeScheduleConsumer)
                        .subscribe()
                )
            }
        }

        companion object {
            /**
             * One shared instance serves every boot, since the consumer holds no state.
             */
            val instance = BootSettingsConsumer()
        }
    }
}
