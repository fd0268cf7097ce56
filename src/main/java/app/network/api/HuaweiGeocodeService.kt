package app.network.api

import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Huawei Site Kit reverse geocoding. The JSON body holds location {lat, lng}, language,
 * politicalView and returnPoi; the reply body is returned raw for the caller to parse.
 */
interface HuaweiGeocodeService {

    @POST("reverseGeocode")
    fun reverseGeocode(@Body request: JsonObject): Observable<ResponseBody>

    companion object {
        /**
         * Built on first use. This host is not the app's server, so it has its own Retrofit.
         */
        val service: HuaweiGeocodeService by lazy {
            Retrofit.Builder()
                .baseUrl(System.getProperty("nv.huawei.url", "https://siteapi.cloud.huawei.com/mapApi/v1/siteService/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(HuaweiGeocodeService::class.java)
        }
    }
}
