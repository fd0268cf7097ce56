/*
 * Starts or stops the prayer-times notification when the screen turns on or off, but only if the
 * user has that notification enabled. For each screen broadcast, it reads the settings row with id
 * 0 on the IO scheduler and passes it, on the main thread, to one of two shared ScreenStateHandler
 * instances. The handler waits one second and then runs PrayerTimesStartAction or
 * PrayerTimesStopAction as the mapping function on the timer's single emission. The registered
 * flag is never read here.
 */
package tr.gov.elbedor.namazvaktim.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.SettingsQueryCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.alarm.actions.PrayerTimesStartAction
import app.alarm.actions.PrayerTimesStopAction
import io.reactivex.internal.operators.observable.ObservableMap
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import n0.log.Logger
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.UserSettings

class PrayerTimesNotifScreenReceiver : BroadcastReceiver() {
    var registered = false

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.error("ScreenReceiver")

        // A null intent matches neither branch, so the method does nothing.
        if (Intent.ACTION_SCREEN_ON == intent?.action) {
            Logger.verbose("ACTION_SCREEN_ON")
            val settingsDao = NVDatabase.getInstance().userSettingsDao()
            val query = RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
            CompositeDisposable().add(
                MaybeFromCallable(SettingsQueryCallable(settingsDao, query))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ScreenStateHandler.screenOnHandler)
            )
        }

        if (Intent.ACTION_SCREEN_OFF == intent?.action ?: "") {
            Logger.verbose("ACTION_SCREEN_OFF")
            val settingsDao = NVDatabase.getInstance().userSettingsDao()
            val query = RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
            CompositeDisposable().add(
                MaybeFromCallable(SettingsQueryCallable(settingsDao, query))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ScreenStateHandler.screenOffHandler)
            )
        }
    }

    // kind 0 handles screen on, kind 1 screen off
    class ScreenStateHandler(private val kind: Int) : Consumer<UserSettings?> {
        /**
         * A null settings value, or the flag being false, leaves the screen event with no effect,
         * and kind values other than 0 and 1 do nothing.
         */
        override fun accept(settings: UserSettings?) {
            when (kind) {
                0 -> {
                    if (settings?.isPrayerTimesNotificationActive == true) {
                        // The one-second timer is mapped through the start action; its
                        // emissions are observed on the main thread.
                        ObservableMap(
                            Observable.timer(1L, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()),
                            PrayerTimesStartAction,
                        ).subscribe()
                    }
                }

                // Mirror of the screen-on case with the stop action, so both cases share the same
                // one-second delay before running.
                1 -> {
                    if (settings?.isPrayerTimesNotificationActive == true) {
                        ObservableMap(
                            Observable.timer(1L, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()),
                            PrayerTimesStopAction,
                        ).subscribe()
                    }
                }
            }
        }

        companion object {
            /**
             * Kind values are fixed in these two instances, which the receiver uses for every
             * broadcast.
             */
            val screenOnHandler = ScreenStateHandler(0)
            val screenOffHandler = ScreenStateHandler(1)
        }
    }
}
