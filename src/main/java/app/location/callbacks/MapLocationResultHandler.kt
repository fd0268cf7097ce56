/*
 * Follows the same decision flow as the list screen, driven by the map screen. An error is logged
 * and answered with a generic dialog, and no match triggers fetching monthly prayer times with the
 * map. A match shows either the already-added toast in edit mode or a yes/no update dialog. Yes
 * hands the found location and the map to ConfirmLocationClickListener, and No goes to
 * CancelClickListener.
 */
package app.location.callbacks

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.request.NoOpClickListener
import com.huawei.hms.maps.HuaweiMap
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity
import tr.gov.elbedor.namazvaktim.models.ResultLocation

class MapLocationResultHandler(
    val map: HuaweiMap,
    val activity: HMSLocationFromMapActivity
) : io.reactivex.functions.BiConsumer<ResultLocation?, Throwable?> {
    override fun accept(result: ResultLocation?, error: Throwable?) {
        if (error == null) {
            if (result?.location != null) {
                // The edit-mode flag defaults to false when the intent lacks the extra, so a plain
                // launch with a match always gets the update dialog.
                if (activity.intent.getBooleanExtra("is_from_add_location_edit", false)) {
                    val context: Context = activity.applicationContext
                    val message: String = activity.getString(R.string.location_already_added)
                    val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                } else {
                    // The map screen tracks this dialog in secondaryDialog, and an open one is
                    // cancelled before it is replaced.
                    val dialog = activity.secondaryDialog
                    if (dialog != null && dialog.isShowing) {
                        dialog.cancel()
                    }
                    // Inflated without attaching; the parent lookup may yield null, which the
                    // nullable cast allows.
                    val view: View = activity.layoutInflater.inflate(
                        R.layout.dialog_yes_no,
                        activity.findCachedViewById(R.id.currentLocationMain) as ConstraintLayout?,
                        false
                    )
                    val title: TextView = view.findViewById<AppCompatTextView>(R.id.dialogYesNoTitle)
                    val message: TextView = view.findViewById<AppCompatTextView>(R.id.dialogYesNoMessage)
                    val btnNo: Button = view.findViewById<AppCompatButton>(R.id.dialogYesNoBtnNo)
                    val btnYes: Button = view.findViewById<AppCompatButton>(R.id.dialogYesNoBtnYes)
                    title.text = activity.getString(R.string.update_location_title)
                    message.text = activity.getString(R.string.update_location_message)
                    btnYes.text = activity.getString(R.string.YES)
                    btnYes.setOnClickListener(ConfirmLocationClickListener(activity, result, map))
                    btnNo.text = activity.getString(R.string.NO)
                    btnNo.setOnClickListener(CancelClickListener(activity))
                    // Built with the custom style and no builder title, since the inflated layout
                    // supplies its own title and buttons.
                    val builder = androidx.appcompat.app.AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    builder.setView(view)
                    builder.setCancelable(false)
                    val alertDialog = builder.create()
                    // Saved before show, so the reference exists as soon as the dialog is visible.
                    activity.secondaryDialog = alertDialog
                    alertDialog?.show()
                }
            } else {
                // No stored match: prayer times are requested with null in the location slot, with
                // the map passed along.
                HMSLocationFromMapActivity.fetchMonthlyPrayerTimes(activity, null, map)
            }
        } else {
            n0.log.Logger.logThrowable(error)
            // Uses the plain alert style, titled with the app name, with only an OK button whose
            // listener is a no-op.
            val builder = androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            builder.setTitle(R.string.app_name)
            builder.setMessage(String.format("%s%s", activity.getString(R.string.an_error_occured), ""))
            builder.setPositiveButton(R.string.OK, NoOpClickListener)
            builder.setCancelable(false)
            builder.show()
        }
    }

}
