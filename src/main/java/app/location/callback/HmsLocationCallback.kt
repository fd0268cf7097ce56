/*
 * Relays location results from Huawei Mobile Services to an HMSLocationService after the base
 * callback has seen them, passing on just the first location of each non-null result; availability
 * updates reach the base class and are otherwise not forwarded.
 */
package app.location.callback

import com.huawei.hms.location.LocationAvailability
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationResult
import tr.gov.elbedor.namazvaktim.futures.location.services.HMSLocationService

class HmsLocationCallback constructor(private val service: HMSLocationService) : LocationCallback() {
    override fun onLocationResult(locResult: LocationResult?) {
        super.onLocationResult(locResult)
        if (locResult != null) {
            service.onLocationChanged(locResult.locations[0])
        }
    }

    override fun onLocationAvailability(locAvail: LocationAvailability?) {
        super.onLocationAvailability(locAvail)
        // Fails on a missing availability; the flag itself is not used further.
        locAvail?.isLocationAvailable!!
    }
}
