package app.network.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tr.gov.elbedor.namazvaktim.models.responses.SearchLocationsResponse

/**
 * Type-ahead place search; text is the whole search field as typed.
 */
interface LocationSearchService {

    @GET("Konum/Ara")
    fun searchByName(@Query("q") text: String): Observable<SearchLocationsResponse>
}
