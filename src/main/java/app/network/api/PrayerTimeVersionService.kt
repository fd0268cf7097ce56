package app.network.api

import io.reactivex.Observable
import retrofit2.http.GET
import tr.gov.elbedor.namazvaktim.models.responses.PrayerTimeVersionResponse

/**
 * Version of the server's prayer-time data; a higher number than the stored one means the stored
 * months are refetched.
 */
interface PrayerTimeVersionService {

    @GET("NamazVakti/Versiyon")
    fun getVersion(): Observable<PrayerTimeVersionResponse>
}
