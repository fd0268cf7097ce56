/*
 * Bound Android service that returns its own instance to in-process clients through LocalBinder
 * and does no work when merely started. Its two API clients are built lazily by ApiClientFactory
 * on first access. Its RxJava disposables are released in onDestroy.
 */
package tr.gov.elbedor.namazvaktim.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.network.api.LocationService
import app.network.api.PrayerTimeVersionService
import app.image.request.ApiClientFactory
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import tr.gov.elbedor.namazvaktim.models.PrayerTime
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.UserSettings

class UpdatePrayerTimesService : Service() {

    val compositeDisposable = CompositeDisposable()
    var userSettings: UserSettings? = null
    val locationApiService by lazy {
        ApiClientFactory.createService(LocationService::class.java)
    }

    val apiService by lazy {
        ApiClientFactory.createService(PrayerTimeVersionService::class.java)
    }


    private val binder = LocalBinder()

    /**
     * Inner class, so getService can reach and return the enclosing service instance.
     */
    inner class LocalBinder : Binder() {
        fun getService() = this@UpdatePrayerTimesService
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onDestroy() {
        Timber.e("onDestroy")

        if (!compositeDisposable.isDisposed)
            compositeDisposable.dispose()

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.e("onStartCommand")
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return Service.START_NOT_STICKY
    }


    /**
     * Writes lastId, truncated to Int, into each prayer time's lid: 5L gives 5, and 4294967301L
     * also gives 5 because only the low 32 bits survive. A null prayerTimes list makes the !!
     * throw NullPointerException.
     */
    fun assignLocationId(location: ResultLocation, lastId: Long): List<PrayerTime> {
        location.prayerTimes?.forEach {
            it.lid = lastId.toInt()
        }
        return location.prayerTimes!!
    }

}
