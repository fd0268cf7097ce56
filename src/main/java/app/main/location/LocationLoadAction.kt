/*
 * Reloads today's and tomorrow's prayer times for the loader's location from the database, stores
 * them in slot 0 of the activity's result locations, then refreshes the first page and reschedules
 * alarms and silent modes. The work is an RxJava chain: the query runs on an io thread, and the
 * checks, writes and UI updates run on the main thread. Its doOnEvent step starts a separate
 * alarm-settings lookup that ends in AlarmSettingsConsumer. The activity reached through
 * result.parent.callbackOwner is the shared state that every step reads and writes. Errors are
 * logged by LocationLoadErrorLogger and then swallowed by the empty subscribe handlers.
 */
package app.main.location

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.room.RoomSQLiteQuery
import io.reactivex.Single
import app.alarm.SilentModeScheduler
import app.alarm.settings.dao.AlarmSettingsDaoImpl
import app.alarm.settings.dao.FindAlarmSettingsCallable
import app.alarm.settings.dao.PrayerTimeDaoImpl
import app.alarm.settings.dao.QueryAllPrayerTimes
import app.image.request.FinishAffinityListener
import app.prayertimes.fragments.LocationFragment
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocationDailyPrayerTime
import tr.gov.elbedor.namazvaktim.services.PrayerTimesNotificationService

class LocationLoadAction(val result: PrayerTimeLoader<*>) : Action {
    override fun run() {
        // Nothing happens unless the activity already holds at least one result location, because
        // slot 0 is overwritten below.
        if (result.parent.callbackOwner.activity.resultLocations != null && result.parent.callbackOwner.activity.resultLocations!!.size > 0) {
            val prayerTimeDao = NVDatabase.getInstance().prayerTimeDao()
            val lid = result.location.location!!.id!!.toInt()
            val timeZone = result.location.location!!.timeZone!!
            // Both bounds are midnight in the location's own zone, so rows must match those exact
            // epoch milliseconds. For example, in a UTC+3 zone today's midnight is 21:00 UTC on
            // the previous day.
            val currentDate = DateTime.now(DateTimeZone.forID(timeZone)).withTime(0, 0, 0, 0)
            val tomorrow = DateTime.now(DateTimeZone.forID(timeZone)).plusDays(1).withTime(0, 0, 0, 0)
            // Today's and tomorrow's prayer times of the location
            val query = RoomSQLiteQuery.acquire("SELECT * FROM prayer_times WHERE (gregorian_date = ? OR gregorian_date = ?) AND lid = ?", 3)
            // Bind indices start at 1 and follow the order of the ? marks: today, tomorrow, then
            // lid.
            query.bindLong(1, currentDate.millis)
            query.bindLong(2, tomorrow.millis)
            query.bindLong(3, lid.toLong())
            // The Single only describes the work. Nothing queries the database until the subscribe
            // call at the end of the chain.
            val dailyTimes = Single.fromCallable(QueryAllPrayerTimes(prayerTimeDao as PrayerTimeDaoImpl, query))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map<List<PrayerTime?>?> { prayerTimes ->
                        if (prayerTimes.size != 2) {
                            // Any count other than exactly two rows shows a non-cancelable error
                            // dialog whose OK button is handled by FinishAffinityListener.
                            val context = result.parent.callbackOwner.activity
                            val message = context.getString(R.string.an_error_occured)
                            val builder = AlertDialog.Builder(context, R.style.AlertDialogStyle)
                            builder.setTitle(R.string.app_name)
                            builder.setMessage(message)
                            builder.setPositiveButton(R.string.OK, FinishAffinityListener(message, context))
                            builder.setCancelable(false)
                            builder.show()
                            // An empty list is returned instead of an error, so the chain keeps
                            // going and the next map skips the update.
                            return@map emptyList()
                        }
                        prayerTimes
                    }
                    .map { prayerTimes ->
                        if (prayerTimes!!.isNotEmpty() && prayerTimes.size == 2) {
                            // The first row is passed to ResultLocationDailyPrayerTime before the
                            // second, and it replaces whatever entry was in slot 0.
                            result.parent.callbackOwner.activity.resultLocations!![0] = ResultLocationDailyPrayerTime(result.location.location!!, prayerTimes[0]!!, prayerTimes[1]!!)
                        }
                        // Unit is emitted on both paths, so the doOnEvent refresh below also runs
                        // after the error dialog was shown.
                        Unit
                    }

            // doOnError only logs. The error then reaches the empty error handler in subscribe,
            // which stops RxJava from throwing OnErrorNotImplementedException.
            dailyTimes.doOnError(LocationLoadErrorLogger)
                    .doOnEvent(BiConsumer { value, error ->
                        if (value != null && error == null) {
                            // The alarm-settings lookup is a fire-and-forget Maybe with its own
                            // subscription. The UI updates below do not wait for it.
                            val alarmSettingsDao = NVDatabase.getInstance().alarmSettingsDao()
                            val alarmLid = result.location.location?.id!!.toInt()
                            val alarmQuery = RoomSQLiteQuery.acquire("SELECT * FROM alarm_settings WHERE lid = ?", 1)
                            alarmQuery.bindLong(1, alarmLid.toLong())
                            // If no row matches, the Maybe completes empty, and
                            // AlarmSettingsConsumer then receives null for both settings and
                            // error.
                            Maybe.fromCallable(FindAlarmSettingsCallable(alarmSettingsDao as AlarmSettingsDaoImpl, alarmQuery))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnEvent(AlarmSettingsConsumer(this@LocationLoadAction))
                                    .doOnError(AlarmErrorLogger)
                                    .subscribe()
                            result.parent.callbackOwner.activity.needsRefresh = true
                            // The rebuilt slot-0 entry becomes firstLocation and is pushed into
                            // the pager's first page, which is cast to LocationFragment.
                            result.parent.callbackOwner.activity.firstLocation = result.parent.callbackOwner.activity.resultLocations!![0]
                            (result.parent.callbackOwner.activity.locationsAdapter!!.getItem(0) as LocationFragment).updateLocation(result.parent.callbackOwner.activity.firstLocation)
                            // selectedLocation follows the new entry only while the user is on the
                            // first page.
                            if (result.parent.callbackOwner.activity.currentPosition == 0) result.parent.callbackOwner.activity.selectedLocation = result.parent.callbackOwner.activity.firstLocation
                            // If no userSettings are loaded, neither the notification receiver nor
                            // silent modes are touched.
                            if (result.parent.callbackOwner.activity.userSettings != null) {
                                if (result.parent.callbackOwner.activity.userSettings!!.isPrayerTimesNotificationActive) {
                                    PrayerTimesNotificationService().registerScreenReceiver()
                                }
                                if (result.parent.callbackOwner.activity.userSettings!!.isSilentModeActive) {
                                    // Existing silent-mode alarms are cancelled first, so they
                                    // stay cancelled when access is missing and scheduling is
                                    // skipped below.
                                    SilentModeScheduler.cancelSilentModeAlarms()
                                    val notificationManager = result.parent.callbackOwner.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                    var canScheduleSilentModes = true
                                    // Do Not Disturb policy access is checked only from API 23. On
                                    // older versions scheduling always proceeds.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (!notificationManager.isNotificationPolicyAccessGranted) {
                                            canScheduleSilentModes = false
                                            try {
                                                // This falls back from the app-specific access
                                                // screen to the general access screen, then to main
                                                // Settings with a toast. Request code DO_NOT_DISTURB_ACCESS marks the
                                                // return in the activity's result handling.
                                                val intent = Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                                                        Uri.parse("package:" + result.parent.callbackOwner.activity.packageName))
                                                result.parent.callbackOwner.activity.startActivityForResult(intent, MainActivity.DO_NOT_DISTURB_ACCESS)
                                            } catch (exc: ActivityNotFoundException) {
                                                try {
                                                    result.parent.callbackOwner.activity.startActivityForResult(
                                                            Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), MainActivity.DO_NOT_DISTURB_ACCESS)
                                                } catch (exc1: ActivityNotFoundException) {
                                                    result.parent.callbackOwner.activity.startActivity(Intent(android.provider.Settings.ACTION_SETTINGS))
                                                    Toast.makeText(result.parent.callbackOwner.activity, NVApp.getInstance().getString(R.string.do_not_disturb_access_not_found_message), Toast.LENGTH_LONG).show()
                                                }
                                            }
                                        }
                                    }
                                    // When access had to be requested, no silent modes are
                                    // scheduled in this pass.
                                    if (canScheduleSilentModes) {
                                        SilentModeScheduler.scheduleSilentModes()
                                    }
                                }
                            }
                        }
                    })
                    .subscribe({}, {})
        }
    }
}
