/*
 * It reads a reverse-geocoding JSON response. On success, it fills the map screen's country, city
 * and district from the first site's address and shows the result. Nothing changes if returnCode
 * is not 0, sites is missing or empty, or the first site has no address; the fields then keep
 * their earlier values. On success it sets the header to your_location, shows the location text,
 * enables the OK button and writes "district / city".
 */
package app.location.callbacks

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import org.json.JSONObject
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity

internal class LocationGeocodeHandler(val activity: HMSLocationFromMapActivity) : Consumer<ResponseBody> {

    override fun accept(responseBody: ResponseBody) {
        // string() reads and consumes the body, so it can be read only this once. Malformed JSON
        // makes the JSONObject constructor throw out of accept.
        val jsonObject = JSONObject(responseBody.string())
        // optInt gives 0 for a missing returnCode, so a response without that key is taken as
        // success.
        if (jsonObject.optInt("returnCode")==0) {
            val sitesArrayJson = jsonObject.optJSONArray("sites")
            if (sitesArrayJson != null && sitesArrayJson.length() > 0) {
                val siteJson = sitesArrayJson.optJSONObject(0)
                if (siteJson != null) {
                    val locationDetails = siteJson.optJSONObject("address")
                    if (locationDetails != null) {
                        with(activity) {
                            // optString gives an empty string for a missing adminArea, so city can
                            // become "" rather than null.
                            city = locationDetails.optString("adminArea")
                            country = locationDetails.optString("country")
                            // District falls back to ever wider administrative areas
                            if (locationDetails.optString("subLocality", "null") != "null") district = locationDetails.getString("subLocality") else if (locationDetails.optString("tertiaryAdminArea", "null") != "null") district = locationDetails.getString("tertiaryAdminArea") else if (locationDetails.optString("subAdminArea", "null") != "null") district = locationDetails.getString("subAdminArea") else if (locationDetails.optString("adminArea", "null") != "null") district = locationDetails.getString("adminArea")
                            findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocationStr).text = getString(R.string.your_location)
                            findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocation).visibility = View.VISIBLE
                            findViewById<FloatingActionButton>(R.id.currentLocationBtnOk).isEnabled = true
                            // The two values fill the two %s slots in order. A null district is
                            // printed as the word null.
                            val options = arrayOfNulls<Any>(2)
                            options[0] = district
                            options[1] = city
                            findViewById<AppCompatTextView>(R.id.currentLocationTvMyLocation).text =
                                    "%s / %s".format(*options)
                        }
                    }
                }
            }
        }
    }

}
