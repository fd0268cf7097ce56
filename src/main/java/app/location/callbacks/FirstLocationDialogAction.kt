/*
 * Once a new location's prayer times are stored, it inserts a default AlarmSettings row keyed by
 * that location id on the io scheduler. Then, on the main thread, it either asks once about
 * automatic location updates or opens the main activity. The isFirstLocationPassed preference
 * makes the question a one-time event: the first run sets the flag and shows the yes/no dialog,
 * and later runs call openMainActivity. Both buttons and the dismiss listener share one
 * BooleanRef, so what a button click records can be read when the dialog is dismissed.
 */
package app.location.callbacks

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import app.alarm.settings.dao.AlarmSettingsDaoImpl
import app.alarm.settings.dao.AlarmSettingsInsertCallable
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.AlarmSettings
import unnamed.GmsMapDialogClickListener

internal class FirstLocationDialogAction(val owner: LocationIdHandler, val locationId: Long) : Action {

    override fun run() {
        val alarmSettingsDao = NVDatabase.getInstance().alarmSettingsDao()
        val alarmSettings = AlarmSettings(locationId.toInt())
        // The insert runs off the main thread. The inner Action runs only after it completes, and
        // it runs back on the main thread, where views and dialogs may be touched.
        Completable.fromCallable(AlarmSettingsInsertCallable(alarmSettingsDao as AlarmSettingsDaoImpl, alarmSettings))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action {
            override fun run() {
                with(owner.holder.activity) {
                    // A screen already finishing gets no dialog, as in FirstLocationAction.
                    if (isFinishing) return
                    if (!getSharedPreferences(
                                    "namaz_vaktim_pref",
                                    Context.MODE_PRIVATE).getBoolean("isFirstLocationPassed", false)) {
                        // The flag is saved before the dialog is built, so the question is never
                        // asked again even if the dialog is left unanswered.
                        applicationContext.getSharedPreferences(
                                "namaz_vaktim_pref",
                                Context.MODE_PRIVATE).edit {
                            putBoolean("isFirstLocationPassed", true)
                        }
                        // The screen's root layout is passed only for layout parameters. Attaching
                        // is false because the view goes into the dialog instead.
                        val dialogContentView = layoutInflater
                                .inflate(R.layout.dialog_yes_no, findViewById<ConstraintLayout>(R.id.currentLocationMain), false)
                        val dialogBtnYes = dialogContentView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)
                        val dialogBtnNo = dialogContentView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
                        val dialogMessage = dialogContentView.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage)
                        dialogMessage.text = getString(R.string.auto_location_update)
                        // This one flag object is handed to both GmsMapDialogClickListener
                        // instances (0 with the no button, 1 with the yes button) and to
                        // DismissRefreshListener.
                        val isYesCancelled = Ref.BooleanRef()
                        isYesCancelled.element = false
                        dialogBtnNo.setOnClickListener(GmsMapDialogClickListener(0, this, isYesCancelled))
                        dialogBtnYes.setOnClickListener(GmsMapDialogClickListener(1, this, isYesCancelled))
                        // Any earlier dialog still on screen is dismissed first, because the field
                        // is about to be overwritten with the new dialog.
                        alternateDialog?.let {
                            if (it.isShowing) it.dismiss()
                        }
                        // It is not cancelable, so back presses and touches outside the dialog do
                        // not close it.
                        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
                                .setCancelable(false)
                                .setView(dialogContentView)
                        builder.setOnDismissListener(DismissRefreshListener(this, dialogContentView, isYesCancelled))
                        alternateDialog = builder.create()
                        alternateDialog?.show()
                    } else {
                        // If the flag was already set, the dialog is skipped and the user goes
                        // straight to the main activity.
                        openMainActivity()
                    }
                }
            }
        })
    }

}
