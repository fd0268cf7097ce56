/*
 * Last step of the map save chain: after the location's prayer times are stored, it inserts alarm
 * settings built from the new location id on the io scheduler, then picks the next screen on the
 * main thread. If the isFirstLocationPassed preference is already set, the activity returns to its
 * main screen. Otherwise the flag is set and a yes/no dialog about automatic location updates is
 * shown.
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
import unnamed.HmsMapDialogClickListener

class AlarmSaveAction(
  val parent: HmsMapPrayerTimesConsumer<*>,
  val alarmId: Long
) : Action {
  
  override fun run() {
    // The location row id arrives as a Long, but AlarmSettings is built from an Int.
    val alarmSettings = AlarmSettings(alarmId.toInt())
    val alarmDao = NVDatabase.getInstance().alarmSettingsDao() as AlarmSettingsDaoImpl
    
    Completable.fromCallable(AlarmSettingsInsertCallable(alarmDao, alarmSettings))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action {
          // parent.parent is the HmsMapLocationSaveCallback that started the chain, and it holds
          // the map activity.
          val activity = parent.parent.activity
          activity.apply {
            when {
              // Any save after the flag has been set skips the dialog and goes straight back.
              getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                  .getBoolean("isFirstLocationPassed", false) -> returnToMainActivity()
              else -> {
                // First saved location: ask whether it should be kept up to date automatically
                applicationContext.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
                    .edit {
                      // The flag is set before the dialog appears, so later saves take the
                      // returnToMainActivity branch whatever answer is given here.
                      putBoolean("isFirstLocationPassed", true)
                    }
                
                val dialogView = this.layoutInflater.inflate(
                    R.layout.dialog_yes_no,
                    findViewById<ConstraintLayout>(R.id.currentLocationMain), false)
                
                val tvDialogYesNoMessage = dialogView.findViewById<AppCompatTextView>(
                    R.id.dialogYesNoMessage)
                val btnYesNoBtnNo = dialogView.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
                val btnDialogBtnYes = dialogView.findViewById<AppCompatButton>(
                    R.id.dialogYesNoBtnYes)
                
                tvDialogYesNoMessage.text = getString(R.string.auto_location_update)
                
                // One flag object is shared by both button listeners and the dismiss listener, so
                // whatever the buttons store there is what the dismiss listener sees; it starts
                // false.
                val isDismissed = Ref.BooleanRef()
                isDismissed.element = false
                btnYesNoBtnNo.setOnClickListener(HmsMapDialogClickListener(0, this, isDismissed))
                btnDialogBtnYes.setOnClickListener(HmsMapDialogClickListener(1, this, isDismissed))
                
                // An earlier dialog still on screen is closed first so two copies are never
                // stacked; the new one then replaces it in yesNoDialog.
                val previousDialog = activity.yesNoDialog
                if (previousDialog != null && previousDialog.isShowing) {
                  previousDialog.dismiss()
                }
                
                this.yesNoDialog = AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    .apply {
                      // Back presses and outside taps cannot close it, so it stays open until it
                      // is dismissed from code.
                      setCancelable(false)
                      setView(dialogView)
                      setOnDismissListener(LocationDismissListener(activity, dialogView, isDismissed))
                    }.create()
                this.yesNoDialog!!.show()
              }
            }
          }
        })
  }
}
