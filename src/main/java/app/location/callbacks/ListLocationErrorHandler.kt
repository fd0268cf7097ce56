/*
 * Turns an error from a location request into user feedback. A host lookup failure, an HTTP error
 * status and a socket timeout each show a short, centred toast with its own string resource; any
 * other throwable only has its stack trace printed. The toast uses the activity's application
 * context and takes its text from the activity's resources, so the activity must still be usable
 * when the error arrives.
 */
package app.location.callbacks

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationFromListActivity

class ListLocationErrorHandler(val activity: LocationFromListActivity) : io.reactivex.functions.Consumer<Throwable?> {

    override fun accept(throwable: Throwable?) {
        // A null throwable matches none of the type checks and lands in the last branch, where the
        // safe call makes it do nothing.
        when (throwable) {
            is UnknownHostException -> {
                n0.log.Logger.debug("UnknownHostException")
                val context: Context = activity.applicationContext
                val message: String = activity.resources.getString(R.string.unknown_host_error)
                val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
                // Centre gravity with zero x and y offsets puts the toast in the middle of the
                // screen.
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            is HttpException -> {
                n0.log.Logger.debug("HttpException")
                val context: Context = activity.applicationContext
                val message: String = activity.resources.getString(R.string.server_error)
                val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            is SocketTimeoutException -> {
                n0.log.Logger.debug("SocketTimeoutException")
                val context: Context = activity.applicationContext
                val message: String = activity.resources.getString(R.string.connection_error)
                val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            else -> {
                throwable?.printStackTrace()
            }
        }
    }

}
