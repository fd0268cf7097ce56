package app.network.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tr.gov.elbedor.namazvaktim.models.responses.VersesHadithsPrayersResponse

/**
 * Verses, hadiths, prayers and calendar notes from date on (date as "yyyy-MM-dd HH:mm:ss.SSS"),
 * in language ("tr-TR", "en-US", ...).
 */
interface VersesService {

    @GET("AyetHadisDua")
    fun getVersesHadithsPrayers(
        @Query("date") date: String,
        @Query("language") language: String
    ): Observable<VersesHadithsPrayersResponse>
}
