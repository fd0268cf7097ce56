/*
 * Turns a weather API response into the location fragment's weather row. onResponse parses the
 * JSON on OkHttp's thread and then posts the temperature and description to the main thread. There
 * it fills the two text views and shows the row. onFailure, also reached for non-success statuses,
 * hides the row.
 */
package app.prayertimes.fragments

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import tr.gov.elbedor.namazvaktim.R

class WeatherCallback(val fragment: LocationFragment) : Callback {

    override fun onResponse(call: Call, response: Response) {
        // Runs on an OkHttp background thread, and the body can be read only once. getJSONArray
        // and getJSONObject throw JSONException if "weather" or "main" is missing.
        // An error status carries no weather: its body is dropped and the row hidden as on a failure.
        if (!response.isSuccessful) { response.close(); return onFailure(call, IOException("HTTP " + response.code())) }
        val responseJson = JSONObject(response.body()!!.string())
        // Each space-separated word of the first entry's description is capitalized, so "light
        // rain" becomes "Light Rain".
        val weather = responseJson.getJSONArray("weather").optJSONObject(0).optString("description").split(" ").joinToString(" ",
            transform = { it.capitalize() })
        val degree = responseJson.getJSONObject("main").optDouble("temp")
        // Observable.just moves the view work to the main thread; the safe calls skip any view
        // that findCachedView returns as null.
        Observable.just(true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                var tvDegree = fragment.findCachedView(R.id.frgLocTvWeatherDegree) as AppCompatTextView?
                tvDegree?.text = String.format("%.0f%s", degree, "°")
                tvDegree = fragment.findCachedView(R.id.frgLocTvWeatherValue) as AppCompatTextView?
                tvDegree?.text = weather
                val llytWeather = fragment.findCachedView(R.id.frgLocLlytWeather) as LinearLayoutCompat?
                llytWeather?.visibility = View.VISIBLE
            }
            .subscribe()
    }

    /**
     * The row is hidden rather than left showing earlier or empty values.
     */
    override fun onFailure(call: Call, error: IOException) {
        Observable.just(true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEach { _: Notification<Boolean> ->
                val linearLayoutCompat = fragment.findCachedView(R.id.frgLocLlytWeather) as LinearLayoutCompat?
                linearLayoutCompat?.visibility = View.GONE
            }
            .subscribe()
    }
}
