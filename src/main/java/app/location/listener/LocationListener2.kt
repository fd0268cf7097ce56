package app.location.listener

import android.location.Location

interface LocationListener2 {
    /**
     * Receives each new location fix as a non-null Location.
     */
    fun onLocationChanged2(location: Location)
}
