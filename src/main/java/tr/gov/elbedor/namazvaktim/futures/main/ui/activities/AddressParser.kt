/*
 * Reads a geocoding reply body as JSON and, when returnCode is 0, copies the first site's admin
 * area, country and a best-effort district into three shared Ref boxes. It returns nothing, so the
 * caller reads the boxes after this stream step has run. Any level that is missing leaves its box
 * untouched.
 */
package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import org.json.JSONObject

class AddressParser<T>(
        private val adminArea: Ref.ObjectRef<String?>,
        private val country: Ref.ObjectRef<String?>,
        private val subLocality: Ref.ObjectRef<String?>
): Consumer<T> {

    override fun accept(t: T) {
        // The cast throws ClassCastException for any item that is not a ResponseBody, and string()
        // consumes the body, so it can be read only once.
        val geocodeResponse = t as ResponseBody

        val responseJson = JSONObject(geocodeResponse.string())

        // optInt also yields 0 when returnCode is absent, so a reply without that key counts as
        // success.
        if (responseJson.optInt("returnCode") == 0) {
            val sites = responseJson.optJSONArray("sites")
            if (sites != null && sites.length() > 0) {

                val siteJson = sites.optJSONObject(0)

                if (siteJson != null) {
                    val siteAddress = siteJson.optJSONObject("address")
                    if (siteAddress != null) {
                        adminArea.element = siteAddress.optString("adminArea")
                        country.element = siteAddress.optString("country")
                        // Takes the first level present, in the order subLocality,
                        // tertiaryAdminArea, subAdminArea, adminArea. The "null" fallback matches
                        // both an absent key and a JSON null, which optString renders as "null".
                        // For example, a null subLocality with tertiaryAdminArea "Kadikoy" gives
                        // "Kadikoy". If none of the keys match, subLocality keeps its previous
                        // value.
                        if (siteAddress.optString("subLocality", "null") != "null") {
                            subLocality.element = siteAddress.getString("subLocality")
                        } else if (siteAddress.optString("tertiaryAdminArea", "null") != "null") {
                            subLocality.element = siteAddress.getString("tertiaryAdminArea")
                        } else if (siteAddress.optString("subAdminArea", "null") != "null") {
                            subLocality.element = siteAddress.getString("subAdminArea")
                        } else if (siteAddress.optString("adminArea", "null") != "null") {
                            subLocality.element = siteAddress.getString("adminArea")
                        }
                    }
                }
            }
        }
    }
}
