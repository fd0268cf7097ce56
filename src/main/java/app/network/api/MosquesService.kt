package app.network.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tr.gov.elbedor.namazvaktim.models.responses.MosquesResponse

/**
 * The mosques the server knows near a point.
 */
interface MosquesService {

    @GET("Cami/Yakin")
    fun getMosquesNear(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double
    ): Observable<MosquesResponse>
}
