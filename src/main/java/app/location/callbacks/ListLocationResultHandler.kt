/*
 * Reacts to the lookup of a location searched from the list. On error it logs the throwable and
 * shows a generic non-cancelable dialog. When no matching location comes back, it goes straight to
 * loading monthly times for the search. When one does come back, it shows an already-added toast
 * if the activity was opened with the is_from_add_location_edit flag. Otherwise it asks in a
 * custom yes/no dialog whether to update: Yes passes the found location and the search to
 * LocationChooseClickListener, and No goes to ListCancelClickListener.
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
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.SearchLocation
import androidx.appcompat.app.AlertDialog
import io.reactivex.functions.BiConsumer

class ListLocationResultHandler(
        val activity: LocationFromListActivity,
        val searchLocation: SearchLocation
) : BiConsumer<ResultLocation?, Throwable?> {
    override fun accept(result: ResultLocation?, throwable: Throwable?) {
        if (throwable == null) {
            // A null result and a result without a location both count as no match.
            if (result?.location != null) {
                if (activity.intent.getBooleanExtra("is_from_add_location_edit", false)) {
                    val context: Context = activity.applicationContext
                    val message: String = activity.getString(R.string.location_already_added)
                    val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                } else {
                    val activity: LocationFromListActivity = activity
                    val dialog = activity.dialog
                    // Any dialog the activity is still showing is cancelled first, because the
                    // field is about to be overwritten and would otherwise lose track of it.
                    if (dialog != null && dialog.isShowing) {
                        dialog.cancel()
                    }
                    // The container is passed only so the inflated root gets layout params;
                    // attachToRoot is false, and the nullable cast lets inflation go ahead even
                    // when the container is missing.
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
                    btnYes.setOnClickListener(LocationChooseClickListener(activity, result, searchLocation))
                    btnNo.text = activity.getString(R.string.NO)
                    btnNo.setOnClickListener(ListCancelClickListener(activity))
                    val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    builder.setView(view)
                    // Non-cancelable: back presses and outside touches leave the dialog open.
                    builder.setCancelable(false)
                    val alertDialog = builder.create()
                    // Stored on the activity so that the next call of this handler can cancel it.
                    activity.dialog = alertDialog
                    alertDialog?.show()
                }
            } else {
                // Passes null where a found location would go, together with the search.
                LocationFromListActivity.loadMonthlyTimes(activity, null, searchLocation)
            }
        } else {
            n0.log.Logger.logThrowable(throwable)
            val activity: LocationFromListActivity = activity
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            builder.setTitle(R.string.app_name)
            builder.setMessage(String.format("%s%s", activity.getString(R.string.an_error_occured), ""))
            builder.setPositiveButton(R.string.OK, NoOpClickListener)
            builder.setCancelable(false)
            builder.show()
        }
    }
}
