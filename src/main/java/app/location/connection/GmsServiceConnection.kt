/*
 * Connects the compass activity to the GMS location service. On connect, the binder creates the
 * service for the activity, location updates start and the activity's bound flag is set. On
 * disconnect only the flag is cleared.
 */
package app.location.connection

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import tr.gov.elbedor.namazvaktim.futures.compass.ui.activities.CompassActivity
import tr.gov.elbedor.namazvaktim.futures.location.services.GMSLocationService

class GmsServiceConnection(private val activity: CompassActivity) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {

        n0.log.Logger.verbose("onServiceConnected")

        // The cast throws if the binder is null or of another type.
        val locationBinder = binder as GMSLocationService.LocalBinder

        activity.locationService = locationBinder.createService(activity, activity)
        (activity.locationService as GMSLocationService).startLocationUpdates(true, true)
        // Set only after updates have started, so a true flag means the service exists.
        activity.locationBound = true

    }

    override fun onServiceDisconnected(name: ComponentName?) {

        n0.log.Logger.verbose("onServiceDisconnected")

        activity.locationBound = false

    }

}
