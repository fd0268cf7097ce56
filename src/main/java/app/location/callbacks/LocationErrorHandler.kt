/*
 * It turns a failed location lookup on the map screen into an error state. It hides the location
 * text and the OK and GPS buttons, stops the bottom shimmer, and shows a message chosen by the
 * throwable's type. UnknownHostException, HttpException and SocketTimeoutException each map to
 * their own string. Any other throwable, including null, gets the generic an_error_occured text.
 */
package app.location.callbacks

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.functions.Consumer
import retrofit2.HttpException
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class LocationErrorHandler(val activity: HMSLocationFromMapActivity): Consumer<Throwable> {

    override fun accept(throwable: Throwable?) {

        // The views are reset before any branch is chosen. Every outcome therefore leaves no
        // location shown and both buttons hidden.
        val currentLocationTvMyLocation = activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocation)
        currentLocationTvMyLocation.visibility = View.GONE

        (activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnOk)).hide()
        (activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnGps)).hide()
        (activity.findViewById<ShimmerFrameLayout>(R.id.currentLocationBottomLayout)).stopShimmer()
        (activity.findViewById<ShimmerFrameLayout>(R.id.currentLocationBottomLayout)).hideShimmer()

        // The checks are tested in order and only one branch runs. Retrofit raises HttpException
        // for a non-2xx response, which is shown here as a server error.
        if (throwable is UnknownHostException) {
            n0.log.Logger.debug("UnknownHostException")
            val tvLocation = activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocationStr)
            tvLocation.text = activity.resources.getString(R.string.unknown_host_error)
        } else if (throwable is HttpException) {
            n0.log.Logger.debug("HttpException")
            val tvLocation = activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocationStr)
            tvLocation.text = activity.resources.getString(R.string.server_error)
        } else if (throwable is SocketTimeoutException) {
            n0.log.Logger.debug("SocketTimeoutException")
            val tvLocation = activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocationStr)
            tvLocation.text = activity.resources.getString(R.string.connection_error)
        } else {
            // Only this generic branch prints a stack trace; each named network failure passes
            // just its class name to n0.log.Logger.debug.
            throwable?.printStackTrace()
            // A null throwable also lands in this branch. Its printStackTrace call is skipped by
            // the safe call, but the generic message is still set.
            val tvLocation = activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocationStr)
            tvLocation.text = activity.resources.getString(R.string.an_error_occured)
        }
    }
}
