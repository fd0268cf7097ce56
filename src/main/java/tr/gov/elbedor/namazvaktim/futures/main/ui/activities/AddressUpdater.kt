/*
 * Completion step that builds an Address from the collected city, country and district boxes,
 * stores it in a shared Ref, and asks MainActivity to refresh its locations for the given
 * Location. It reads the boxes only when run, so the steps that fill them must finish first.
 */
package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import android.location.Location
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import tr.gov.elbedor.namazvaktim.models.Address

class AddressUpdater(
        private val adminArea: Ref.ObjectRef<String?>,
        private val country: Ref.ObjectRef<String?>,
        private val address: Ref.ObjectRef<Address?>,
        private val subLocality: Ref.ObjectRef<String?>,
        private val location: Location,
        private val activity: MainActivity): Action {

    override fun run() {
        // Both null and the text "null" count as missing, matching how optString renders a JSON
        // null. The district may still be null and is passed on as it is.
        if (adminArea.element == null || adminArea.element == "null" ||
                country.element == null || country.element == "null") {
            return
        }
        address.element = Address(
                district = subLocality.element,
                country = country.element,
                city = adminArea.element
        )
        activity.updateLocationsIfChanged(
                district = subLocality.element,
                city = adminArea.element,
                country = country.element,
                location = location)
    }
}
