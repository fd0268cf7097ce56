package app.network.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse

/**
 * Monthly prayer times of one place. Callers pass either the cityID the search returned or the
 * coordinates and leave the other form null; Retrofit drops null queries, so one form is sent.
 */
interface LocationService {

    /**
     * endpoint is the relative path ("NamazVakti/Aylik"), kept unencoded so its slash stays.
     */
    @GET("{endpoint}")
    fun getPrayerTimes(
        @Path(value = "endpoint", encoded = true) endpoint: String,
        @Query("cityId") cityId: Int?,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    ): Observable<ResultLocationResponse>
}
