/*
 * Handles three settings switches on a SettingsActivity owner, with the switch chosen by mode.
 * Mode 2 drives the silent-mode alarms: turning it on either shows a Do Not Disturb access prompt
 * or hands the first saved location to SilentModeScheduler, and turning it off cancels both
 * SilentModeReceiver alarms. Mode 0 registers or stops PrayerTimesNotificationService, while mode
 * 1 changes nothing at runtime. In each valid mode the new checked state is then written through
 * the user settings DAO on the IO scheduler, and the subscription is added to the activity's
 * disposables.
 */
package unnamed

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.BooleanUpdateCallable
import app.alarm.settings.dao.FirstLocationPrayerTimesCallable
import app.alarm.settings.dao.LocationDaoImpl
import app.alarm.settings.dao.UpdateMonthlyPrayerTimesCallable
import app.alarm.settings.dao.UpdatePrayerNotificationCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.alarm.SilentModeScheduler
import app.settings.dialogs.SettingsNotificationAccessClickListener
import app.settings.dialogs.SettingsSilentModeDismissListener
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.settings.ui.activities.SettingsActivity
import tr.gov.elbedor.namazvaktim.receivers.SilentModeReceiver
import tr.gov.elbedor.namazvaktim.services.PrayerTimesNotificationService

class SettingsToggleListener(private val mode: Int, private val owner: Any) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        // Modes other than 0, 1 and 2 fall to the else branch and throw NullPointerException.
        // owner must be a SettingsActivity, or the casts below throw ClassCastException.
        when (mode) {
            2 -> {
                when {
                    isChecked -> {
                        owner as SettingsActivity
                        val activity = owner.settingsActivity
                        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                        // isNotificationPolicyAccessGranted exists only from API 23 (M). Older
                        // devices therefore always go straight to scheduling, while newer devices
                        // without policy access get the prompt instead of scheduling.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted) {
                            owner.settingsActivity.let { settingsActivity ->
                                settingsActivity.doNotDisturbDialog?.let {
                                    // Any earlier prompt is cancelled and cleared first, so
                                    // repeated toggles replace the prompt rather than stack a
                                    // second one. cancel also runs that dialog's cancel listener.
                                    if (it.isShowing)
                                        it.cancel()

                                    settingsActivity.doNotDisturbDialog = null
                                }

                                // Reuses the dialog_ignoring_battery layout. Passing the root with
                                // attachToRoot false gives the views proper layout params without
                                // adding them to the screen.
                                val alertLayout: View = settingsActivity.layoutInflater.inflate(
                                    R.layout.dialog_ignoring_battery,
                                    settingsActivity.findViewById<ConstraintLayout>(R.id.settingsClytMain),
                                    false,
                                )

                                // Hiding the title and replacing the message turns the layout into
                                // a single-message prompt.
                                alertLayout.findViewById<AppCompatTextView>(R.id.dialogIgnoringBatteryTvTitle).visibility = View.GONE

                                alertLayout.findViewById<AppCompatTextView>(R.id.dialogIgnoringBatteryTvMessage).text =
                                    settingsActivity.getString(R.string.do_not_disturb_message)

                                val btnOkIgnoringBattery = alertLayout.findViewById<AppCompatButton>(R.id.dialogIgnoringBatteryBtnYes)
                                val btnNoIgnoringBattery = alertLayout.findViewById<AppCompatButton>(R.id.dialogIgnoringBatteryBtnNo)
                                // Only the Yes button remains visible, so the prompt offers one
                                // action, handled by SettingsNotificationAccessClickListener.
                                // Backing out goes through the cancel listener set below.
                                btnNoIgnoringBattery.visibility = View.GONE

                                btnOkIgnoringBattery.setOnClickListener(SettingsNotificationAccessClickListener(activity = settingsActivity))

                                val alertDialogBuilder = AlertDialog.Builder(settingsActivity, R.style.CustomAlertDialogStyle)
                                alertDialogBuilder.setView(alertLayout)
                                // Being cancelable lets the user dismiss the prompt with Back,
                                // which runs SettingsSilentModeDismissListener with the inflated
                                // layout.
                                alertDialogBuilder.setCancelable(true)
                                alertDialogBuilder.setOnCancelListener(SettingsSilentModeDismissListener(activity = settingsActivity, alertLayout = alertLayout))

                                // The dialog is stored on the activity before show, so the next
                                // toggle can find and cancel it.
                                settingsActivity.doNotDisturbDialog = alertDialogBuilder.create()
                                settingsActivity.doNotDisturbDialog?.show()
                            }
                        } else {
                            // Loads the first saved location
                            val locationDao = NVDatabase.getInstance().locationDao()
                            // The Room query takes zero bind arguments and selects the one saved
                            // location with the lowest `order` value.
                            val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order` ASC LIMIT 1", 0)
                            // If the callable returns null, the Maybe completes empty instead of
                            // emitting. The read runs on the IO scheduler and the result is
                            // delivered on the main thread.
                            val firstLocation = Maybe.fromCallable(FirstLocationPrayerTimesCallable(locationDao, query))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())

                            // doOnEvent calls the consumer on success, on empty completion and on
                            // error, passing null for whichever of value or error is absent. The
                            // consumer therefore has to cope with a missing location.
                            CompositeDisposable().add(
                                firstLocation.doOnEvent(SilentModeScheduler.PrayerTimeScheduleConsumer)
                                    .subscribe(),
                            )
                        }
                    }

                    else -> {
                        // Cancelling alarms needs only the application context, not the activity.
                        val context = NVApp.getInstance()

                        // Both intents target SilentModeReceiver and differ only in action, so
                        // each one matches a separate pending broadcast.
                        val silentOnAlarm = Intent(context, SilentModeReceiver::class.java)
                        silentOnAlarm.action = "SILENT_MODE_ON"

                        val silentOffAlarm = Intent(context, SilentModeReceiver::class.java)
                        silentOffAlarm.action = "SILENT_MODE_OFF"


                        // AlarmManager.cancel removes only alarms whose PendingIntent matches this
                        // one: same receiver, same action and same request code (2027 here, 2026
                        // below). Extras are not compared.
                        val silentOnPendingIntent = PendingIntent.getBroadcast(
                            context, 2027,
                            silentOnAlarm, PendingIntent.FLAG_ONE_SHOT,
                        )

                        val silentOffPendingIntent = PendingIntent.getBroadcast(
                            context, 2026,
                            silentOffAlarm, PendingIntent.FLAG_ONE_SHOT,
                        )

                        if (silentOnPendingIntent != null) {
                            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                            alarmManager?.cancel(silentOnPendingIntent)
                            // Cancelling the PendingIntent itself invalidates the token, so no
                            // remaining holder can send it afterwards.
                            silentOnPendingIntent.cancel()
                        }

                        if (silentOffPendingIntent != null) {
                            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                            alarmManager?.cancel(silentOffPendingIntent)
                            silentOffPendingIntent.cancel()
                            Timber.d("Silent Mode Deactivated")
                        }
                    }
                }

                // This runs for both checked and unchecked, so the new state is stored even when
                // the access prompt was shown instead of scheduling.
                owner as SettingsActivity
                owner.settingsActivity.let { settingsActivity ->
                    val userSettingsDao = NVDatabase.getInstance().userSettingsDao()
                    // BooleanUpdateCallable runs on the IO thread and its result is ignored.
                    // Adding the subscription to the activity's disposables ties it to that shared
                    // container.
                    settingsActivity.disposables.add(
                        Single.fromCallable(BooleanUpdateCallable(userSettingsDao, isChecked))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(),
                    )
                }
            }

            // Mode 1 starts and stops nothing. It only passes isChecked to
            // UpdateMonthlyPrayerTimesCallable on the IO thread.
            1 -> {
                owner as SettingsActivity
                owner.settingsActivity.let { settingsActivity ->
                    val userSettingsDao = NVDatabase.getInstance().userSettingsDao()
                    settingsActivity.disposables.add(
                        Single.fromCallable(UpdateMonthlyPrayerTimesCallable(userSettingsDao, isChecked))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(),
                    )
                }
            }

            // Mode 0 acts on the notification service first and then stores the choice, so the
            // flag is written even if stopService finds no running service.
            0 -> {
                when {
                    isChecked -> PrayerTimesNotificationService().registerScreenReceiver()
                    else -> {
                        PrayerTimesNotificationService()
                        Timber.e("stopMyService")
                        val context = NVApp.getInstance()
                        // stopService targets the service class through the application context,
                        // so it stops whichever instance the system is running.
                        context.stopService(Intent(context, PrayerTimesNotificationService::class.java))
                    }
                }

                owner as SettingsActivity
                // UpdatePrayerNotificationCallable receives isChecked on the IO scheduler, and its
                // result is observed on the main thread but otherwise unused.
                owner.settingsActivity.let { settingsActivity ->
                    val userSettingsDao = NVDatabase.getInstance().userSettingsDao()
                    settingsActivity.disposables.add(
                        Single.fromCallable(UpdatePrayerNotificationCallable(userSettingsDao, isChecked))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(),
                    )
                }
            }

            else -> throw NullPointerException()
        }
    }
}
