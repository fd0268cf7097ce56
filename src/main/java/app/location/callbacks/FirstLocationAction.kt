/*
 * Last step of saving a location picked from the list. It inserts default alarm settings for the
 * new location row, then on the main thread either returns to the main screen or, the first time,
 * asks about automatic location updates. It reaches the activity through PrayerTimesConsumer and
 * its LocationResultCallback, whose insert produced the row id.
 */
package app.location.callbacks

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.alarm.settings.dao.AlarmSettingsDaoImpl
import app.alarm.settings.dao.AlarmSettingsInsertCallable
import io.reactivex.functions.Action
import io.reactivex.internal.operators.completable.CompletableFromCallable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import unnamed.LocationFromListDialogClickListener

internal class FirstLocationAction(
    private val source: PrayerTimesConsumer<*>,
    private val locationRowId: Long
) : Action {
    override fun run() {

        val alarmSettingsDao = NVDatabase.getInstance().alarmSettingsDao()
        // AlarmSettings is built from the row id narrowed to Int, tying the new alarm settings to
        // the location just inserted.
        val settings = AlarmSettings(locationRowId.toInt())

        CompletableFromCallable(AlarmSettingsInsertCallable(alarmSettingsDao as AlarmSettingsDaoImpl, settings))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action {
                override fun run() {

                    val activity = source.source.activity
                    // The read uses the activity and the write uses the application context, but
                    // both open the same preference file, so they share one flag.
                    val isFirstLocationPassed = activity.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                        .getBoolean("isFirstLocationPassed", false)
                    if (!isFirstLocationPassed) {
                        val sharedPreferences = activity.applicationContext.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                        val editor = sharedPreferences.edit()
                        editor.putBoolean("isFirstLocationPassed", true)
                        // apply saves in the background. The flag is set before the dialog is
                        // built, so the next saved location skips the question even if this dialog
                        // is never answered.
                        editor.apply()

                        // show auto location question dailog here

                        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_yes_no, activity.findViewById<ConstraintLayout>(R.id.currentLocationMain), false)

                        val dialogMsg = dialogView.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage)
                        val btnNo = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
                        val btnYes = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)

                        dialogMsg.text = activity.getString(R.string.auto_location_update)

                        // One mutable BooleanRef, starting false, is given to both button
                        // listeners and the dismiss listener so that all three see a single value.
                        val dialogFlagChanged = Ref.BooleanRef()
                        dialogFlagChanged.element = false

                        btnNo.setOnClickListener(LocationFromListDialogClickListener(0, activity, dialogFlagChanged))

                        btnYes.setOnClickListener(LocationFromListDialogClickListener(1, activity, dialogFlagChanged))

                        // An older dialog that is still showing is closed before activity.dialog
                        // is replaced, so no visible window loses its only reference.
                        if (activity.dialog != null && activity.dialog!!.isShowing) {
                            activity.dialog!!.dismiss()
                        }

                        val dialogBuilder = AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)

                        // Because the dialog is not cancelable, back presses and outside taps do
                        // not close it.
                        dialogBuilder.setCancelable(false)
                        dialogBuilder.setView(dialogView)
                        dialogBuilder.setOnDismissListener(LocationListDismissListener(activity, dialogView, dialogFlagChanged))

                        activity.dialog = dialogBuilder.create()
                        // Showing is skipped while the activity is finishing, but the dialog is
                        // still stored in activity.dialog.
                        if (!activity.isFinishing) { activity.dialog!!.show() }

                    } else {
                        activity.returnToMainActivity()
                    }
                }
            })
    }

}
