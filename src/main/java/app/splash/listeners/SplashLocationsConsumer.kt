package app.splash.listeners

import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.futures.splash.ui.activities.SplashActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation

/**
 * The main screen needs at least one stored location; without one the intro (and its location
 * chooser) opens.
 */
class SplashLocationsConsumer(private val activity: SplashActivity) : Consumer<List<MyLocation>> {
    override fun accept(locations: List<MyLocation>) {
        activity.introChecked = locations.isNotEmpty()
        SplashActivity.navigateToNextScreen(activity)
    }
}
