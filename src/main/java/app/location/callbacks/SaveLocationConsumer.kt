/*
 * It continues after a location has been looked up by id. A found MyLocation triggers a
 * prayer-times request for its latitude and longitude. The response is passed through
 * LocationMerger and then handled by LocationResponseHandler on the main thread. The subscription
 * is added to the activity's compositeDisposable.
 */
package app.location.callbacks

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.futures.location.ui.activities.LocationsEditActivity
import tr.gov.elbedor.namazvaktim.models.MyLocation
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

class SaveLocationConsumer(val parent: LocationsEditActivity.LocationByIdConsumer) : BiConsumer<MyLocation?, Throwable?> {
    /**
     * owner returns the same object as parent.
     */
    val owner: LocationsEditActivity.LocationByIdConsumer get() = parent

    override fun accept(myLocation: MyLocation?, throwable: Throwable?) {
        // A failed lookup (no myLocation) shows the error dialog instead.
        if (myLocation == null) return LocationResponseHandler(this).accept(null)
        parent.activity.locationApiService
                .getPrayerTimes("NamazVakti/Aylik", null, myLocation.latitude, myLocation.longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(LocationMerger<ResultLocationResponse, ResultLocationResponse>(this, myLocation))
                .subscribe(LocationResponseHandler(this))
                .let { parent.activity.compositeDisposable.add(it) }
    }

}
