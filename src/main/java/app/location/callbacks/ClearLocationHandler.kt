/*
 * When it receives a Disposable, which is typically at the start of a subscription, it resets the
 * map screen's country, city and district to null.
 */
package app.location.callbacks

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.HMSLocationFromMapActivity

internal class ClearLocationHandler(val activity: HMSLocationFromMapActivity): Consumer<Disposable> {

    override fun accept(t: Disposable) {
        activity.country = null
        activity.city = null
        activity.district = null
    }

}
