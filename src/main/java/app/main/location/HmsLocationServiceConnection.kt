/*
 * Links the activity to HMSLocationService. On connection, the binder creates the service for the
 * activity, location updates are initialised and the activity is marked as bound. On
 * disconnection, only that flag is cleared.
 */
package app.main.location

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import tr.gov.elbedor.namazvaktim.futures.location.services.HMSLocationService
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity

class HmsLocationServiceConnection(activity: MainActivity) : ServiceConnection {

    private val activity = activity

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        n0.log.Logger.verbose("onServiceConnected")
        // The cast requires the bound service to return an HMSLocationService.LocalBinder; any
        // other binder throws ClassCastException before isServiceBound is set.
        activity.locationService = (service as HMSLocationService.LocalBinder).createService(activity, activity)
        (activity.locationService as HMSLocationService).initLocationUpdates(false, false)
        activity.isServiceBound = true
    }

    override fun onServiceDisconnected(name: ComponentName) {
        n0.log.Logger.verbose("onServiceDisconnected")
        activity.isServiceBound = false
    }

}
