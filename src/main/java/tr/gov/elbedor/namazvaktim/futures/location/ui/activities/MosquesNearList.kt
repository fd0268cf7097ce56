/*
 * Serves both mosques screens. load returns a request that runs on the IO scheduler and delivers
 * on the main thread. A screen calls showLoading, subscribes to load, and passes the outcome to
 * show or showError. Those three look up views by id in the given activity, so its layout must
 * contain the mosquesNear ids they use.
 */
package tr.gov.elbedor.namazvaktim.futures.location.ui.activities

import android.app.Activity
import android.location.Location
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.image.request.ApiClientFactory
import app.network.api.MosquesService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.models.Mosque

/**
 * What the two mosques screens share: the server request for the mosques near a position and the
 * list under the map, nearest first, with the distance from the position.
 */
internal object MosquesNearList {

    /** The mosques near the position, each with its distance in km, nearest first. */
    fun load(position: Location): Observable<List<Pair<Mosque, Float>>> =
        ApiClientFactory.createService(MosquesService::class.java)
            .getMosquesNear(position.latitude, position.longitude)
            .map { response ->
                (response.resultObject ?: emptyList())
                    .filter { it.latitude != null && it.longitude != null }
                    .map { it to distanceKm(position, it) }
                    .sortedBy { it.second }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Location.distanceBetween writes metres into result[0], so 2500 m becomes 2.5 km. load uses
     * this value as the sort key, smallest first.
     */
    private fun distanceKm(position: Location, mosque: Mosque): Float {
        val result = FloatArray(1)
        // Called only after load has filtered out null coordinates.
        Location.distanceBetween(position.latitude, position.longitude, mosque.latitude!!, mosque.longitude!!, result)
        return result[0] / 1000f
    }

    fun showLoading(activity: Activity) {
        activity.findViewById<ProgressBar>(R.id.mosquesNearPbLoading).visibility = View.VISIBLE
        activity.findViewById<AppCompatTextView>(R.id.mosquesNearTvStatus).text = activity.getString(R.string.mosques_near_searching)
    }

    fun show(activity: Activity, mosques: List<Pair<Mosque, Float>>) {
        activity.findViewById<ProgressBar>(R.id.mosquesNearPbLoading).visibility = View.GONE
        val status = activity.findViewById<AppCompatTextView>(R.id.mosquesNearTvStatus)
        // An empty list still hides the spinner and shows the "none" text, with no rows.
        status.text = if (mosques.isEmpty()) activity.getString(R.string.mosques_near_none) else activity.getString(R.string.mosques_near)
        val list = activity.findViewById<LinearLayoutCompat>(R.id.mosquesNearLlytList)
        // Old rows are removed, so a later call replaces the list rather than appending to it.
        list.removeAllViews()
        for ((mosque, km) in mosques) {
            val item = AppCompatTextView(activity)
            // setPadding takes raw pixels, so this spacing does not scale with screen density.
            item.setPadding(0, 8, 0, 8)
            // The name, district, city and km are format arguments. How km is rounded depends on
            // the mosques_near_item string.
            item.text = activity.getString(R.string.mosques_near_item, mosque.name, mosque.district, mosque.city, km)
            list.addView(item)
        }
    }

    fun showError(activity: Activity, error: Throwable) {
        // The error is logged and only the spinner and status change, so rows from an earlier
        // success stay on screen.
        n0.log.Logger.logThrowable(error)
        activity.findViewById<ProgressBar>(R.id.mosquesNearPbLoading).visibility = View.GONE
        activity.findViewById<AppCompatTextView>(R.id.mosquesNearTvStatus).text = activity.getString(R.string.an_error_occured)
    }
}
