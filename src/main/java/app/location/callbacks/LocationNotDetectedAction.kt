/*
 * It runs when a location lookup ends. If no country or city was found, it shows
 * location_not_detected, hides the location text and disables the OK button.
 */
package app.location.callbacks

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.functions.Action
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity

internal class LocationNotDetectedAction(val activity: HMSLocationFromMapActivity) : Action {

    override fun run() {
        val country = activity.country
        val city = activity.city
        // The text "null" counts as missing, just as a real null does. District is not checked, so
        // a found country and city keep the current display.
        if (country == null || country == "null" || city == null || city == "null") {
            val tvLocation = activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocationStr)
            tvLocation.text = activity.getString(R.string.location_not_detected)
            val tvLocationFromMap = activity.findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocation)
            tvLocationFromMap.visibility = View.INVISIBLE
            val btnOk = activity.findViewById<FloatingActionButton>(R.id.currentLocationBtnOk)
            btnOk.setEnabled(false)
        }
        // Loading ends on every path, whether a location was found or not.
        activity.setLoadingState(false)
    }

}
