/*
 * Logs the error and shows a dialog whose only button hands the same message to
 * FinishAffinityListener.
 */
package app.splash.listeners

import androidx.appcompat.app.AlertDialog
import app.image.request.FinishAffinityListener
import io.reactivex.functions.Consumer
import n0.log.Logger
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.splash.ui.activities.SplashActivity

/**
 * A failed location read shows the same non-cancellable error dialog as a failed settings read.
 */
class SplashErrorConsumer(private val activity: SplashActivity) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Logger.logThrowable(throwable)
        val message = activity.getString(R.string.an_error_occured)
        val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
        builder.setTitle(R.string.app_name)
        builder.setMessage(message)
        builder.setPositiveButton(R.string.OK, FinishAffinityListener(message, activity))
        // Back and outside taps cannot close the dialog, so the OK button is the only way out.
        builder.setCancelable(false)
        builder.show()
    }
}
