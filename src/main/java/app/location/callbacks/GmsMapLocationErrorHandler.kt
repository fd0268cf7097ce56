/*
 * Handles a failed location lookup on the map screen. It hides the location text, both buttons and
 * the shimmer, then writes a message chosen by the throwable's class into the status text. It is
 * used as an RxJava error Consumer and casts its value to Throwable.
 */
package app.location.callbacks

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.functions.Consumer
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.GMSLocationFromMapActivity

// Puts the map screen into its error state and shows a message matching the kind of failure.
internal class GmsMapLocationErrorHandler<T : Any?>(private val activity: GMSLocationFromMapActivity) : Consumer<T> {
    override fun accept(t: T) {
        val throwable = t as Throwable?
        activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocation).visibility = View.GONE
        activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).hide()
        activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnGps).hide()
        // stopShimmer ends the animation and hideShimmer removes the shimmer overlay, which leaves
        // the bottom layout's plain content.
        activity.findViewById<ShimmerFrameLayout>(R.id.currentLocationBottomLayout).stopShimmer()
        activity.findViewById<ShimmerFrameLayout>(R.id.currentLocationBottomLayout).hideShimmer()
        // The three network cases are unrelated exception classes, so their order does not change
        // which branch runs; a null value falls to else.
        when (throwable) {
            is UnknownHostException -> {
                n0.log.Logger.debug("UnknownHostException")
                activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocationStr).text =
                        activity.resources.getString(R.string.unknown_host_error)
            }
            is HttpException -> {
                // Retrofit raises HttpException for a response with a non-2xx status, and that is
                // shown as a server error.
                n0.log.Logger.debug("HttpException")
                activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocationStr).text =
                        activity.resources.getString(R.string.server_error)
            }
            is SocketTimeoutException -> {
                n0.log.Logger.debug("SocketTimeoutException")
                activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocationStr).text =
                        activity.resources.getString(R.string.connection_error)
            }
            else -> {
                // Any other throwable is printed to standard error before the generic message is
                // shown.
                throwable?.printStackTrace()
                activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocationStr).text =
                        activity.resources.getString(R.string.an_error_occured)
            }
        }
    }
}
