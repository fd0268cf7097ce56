/*
 * Contract for being handed one updated Location per call.
 */
package app.location.listener

import android.location.Location

interface LocationUpdateListener {
    fun onLocationUpdated(location: Location)
}
