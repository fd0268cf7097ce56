/*
 * Forwards location updates from Google Play services to a GMSLocationService, passing on only the
 * first location of each non-null result; availability updates are checked but not forwarded.
 */
package app.location.callback

import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import tr.gov.elbedor.namazvaktim.futures.location.services.GMSLocationService

open class GmsLocationCallback constructor(private val service: GMSLocationService) : LocationCallback() {
    override fun onLocationResult(locResult: LocationResult?) {
        if (locResult != null) {
            // Later entries in the same batch are dropped; only index 0 reaches the service.
            service.onLocationChanged(locResult.locations[0])
        }
    }

    override fun onLocationAvailability(locAvail: LocationAvailability?) {
        // Fails on a missing availability; the flag itself is not used further.
        locAvail?.isLocationAvailable!!
    }
}
