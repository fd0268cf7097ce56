/*
 * Handles the outcome of a location lookup on the map screen. An error is logged and shown in a
 * dialog. A result without a location is handed to
 * GMSLocationFromMapActivity.fetchMonthlyPrayerTimes with no location. A found location either
 * raises a toast or opens a yes/no update dialog, depending on how the screen was started. As a
 * BiConsumer, it is called with either a result or an error.
 */
package app.location.callbacks

import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.request.NoOpClickListener
import com.google.android.gms.maps.GoogleMap
import io.reactivex.functions.BiConsumer
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class LocationResultHandler<T1, T2>(val map: GoogleMap, val activity: GMSLocationFromMapActivity) : BiConsumer<T1, T2> {

    override fun accept(result: T1, throwable: T2) {
        var location = result as ResultLocation?
        var error = throwable as Throwable?
        if (error != null) {
            n0.log.Logger.logThrowable(error)
            var dialog = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            dialog.setTitle(R.string.app_name)
            dialog.setMessage(String.format("%s%s", activity.getString(R.string.an_error_occured), ""))
            dialog.setPositiveButton(R.string.OK, NoOpClickListener)
            dialog.setCancelable(false)
            dialog.show()
            return
        }
        // A null result and a result whose location is null are treated alike.
        if ((location?.location) == null) {
            GMSLocationFromMapActivity.fetchMonthlyPrayerTimes(activity, null, map)
        } else {
            // When the intent carries this extra set to true, only a toast is shown and no update
            // dialog is built.
            if (activity.intent.getBooleanExtra("is_from_add_location_edit", false)) {
                Toast.makeText(activity.applicationContext, activity.getString(R.string.location_already_added), Toast.LENGTH_SHORT).run {
                    setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
                    show()
                }
            } else {
                // Any earlier dialog is cancelled first, so locationDialog holds only the one
                // shown below.
                activity.locationDialog?.let {
                    if (it.isShowing) {
                        it.cancel()
                    }
                }
                // The view is inflated against the main layout for its layout params but not
                // attached, because the dialog hosts it.
                val view = activity.layoutInflater.inflate(R.layout.dialog_yes_no, activity.findViewById<ConstraintLayout>(R.id.currentLocationMain), false)

                val dialogTitle: TextView = view.findViewById(R.id.dialogYesNoTitle)
                val dialogContent: TextView = view.findViewById(R.id.dialogYesNoMessage)
                val dialogNo: Button = view.findViewById(R.id.dialogYesNoBtnNo)
                val dialogYes: Button = view.findViewById(R.id.dialogYesNoBtnYes)

                dialogTitle.text = activity.getString(R.string.update_location_title)
                dialogContent.text = activity.getString(R.string.update_location_message)
                dialogYes.text = activity.getString(R.string.YES)
                // Yes hands the found location and the map to SaveLocationClickListener; No goes
                // to CloseDialogClickListener.
                dialogYes.setOnClickListener(SaveLocationClickListener(activity, location, map))

                dialogNo.text = activity.getString(R.string.NO)
                dialogNo.setOnClickListener(CloseDialogClickListener(activity))

                val dialog = AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                dialog.setView(view)
                // Because the dialog is not cancelable, back presses and outside taps do not
                // dismiss it.
                dialog.setCancelable(false)
                activity.locationDialog = dialog.create()
                activity.locationDialog?.show()
            }
        }
    }
}
