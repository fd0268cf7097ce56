/*
 * Consumer that acts once the expected number of locations is in the activity. It makes the first
 * of them both the selected and the first location, then requests monthly prayer times for the
 * device coordinates. LocationResultConsumer handles the reply and receives this loader to read
 * its district, city and userLocation getters.
 */
package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import android.annotation.SuppressLint
import android.location.Location
import app.main.location.LocationResultConsumer
import app.main.location.LocationUpdatedToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class MonthlyTimesLoader<T>(
        val activity: MainActivity,
        private val locationCount: Ref.IntRef,
        val location: Location,
        val adminArea: String?,
        val country: String?,
        val subLocality: String?
        ): Consumer<T> {

    // The names LocationResultConsumer reads
    val district get() = subLocality
    val city get() = adminArea
    val userLocation get() = location

    @SuppressLint("CheckResult")
    override fun accept(t: T) {
        // Acts only when the shared count equals resultLocations.size (for example 3 and 3) and
        // otherwise ignores the item. resultLocations must hold at least one entry for the [0]
        // reads.
        if (locationCount.element == activity.resultLocations.size) {
            activity.selectedLocation = activity.resultLocations[0]
            activity.firstLocation = activity.resultLocations[0]

            // The request runs on the IO scheduler and results arrive on the main thread. The
            // toast fires only on normal completion, while errors go to ErrorLogger.
            activity.locationApiService
                    .getPrayerTimes(
                            "NamazVakti/Aylik",
                            null,
                            location.latitude,
                            location.longitude
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(LocationUpdatedToast(activity))
                    .subscribe(
                            LocationResultConsumer(this), // onNext
                            ErrorLogger // onError
                    )
        }
    }
}
