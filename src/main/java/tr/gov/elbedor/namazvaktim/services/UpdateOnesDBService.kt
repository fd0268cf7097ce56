/*
 * Runs a user-settings check on command and stops itself on another. On API 26 and up, onCreate
 * creates a silent channel with minimum importance. In onStartCommand, updateOnes="update" loads
 * the user_settings row with id 0 on the IO scheduler and passes it on the main thread to
 * UpdateOnesDBConsumer, which receives this service; updateOnes="close" stops the service. Each
 * update command adds a subscription to disposables. onDestroy cancels notification notificationId
 * and disposes all pending loads.
 */
package tr.gov.elbedor.namazvaktim.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.room.RoomSQLiteQuery
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.network.api.VersesService
import app.alarm.settings.dao.SettingsQueryCallable
import app.alarm.settings.dao.UserSettingsDaoImpl
import app.cache.workers.UpdateOnesDBConsumer
import app.image.request.ApiClientFactory
import n0.log.Logger
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.database.NVDatabase

class UpdateOnesDBService : Service() {

    lateinit var notificationManager: NotificationManager
    val notificationId = 1231
    var disposables = CompositeDisposable()
    /**
     * lazy: the API client is created on first access and reused after that.
     */
    val versesHadithsPrayersApiService by lazy { ApiClientFactory.createService(VersesService::class.java) }

    var notification: Notification? = null

    private val UPDATEONES_CHANNEL = UpdateOnesDBService::class.java.name

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mainContext = NVApp.getInstance()
            val channelName = "Ayet, Hadis, Dua G\u00fcncelleme Bildirimi"
            // Minimum importance, together with sound, vibration, lights and badge turned off,
            // keeps this channel's notifications quiet; VISIBILITY_PRIVATE hides their content on
            // a secure lock screen.
            val importance = NotificationManager.IMPORTANCE_MIN

            // Create notification channel
            val manager =
                mainContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel =
                NotificationChannel(UPDATEONES_CHANNEL, channelName, importance)
            notificationChannel.enableVibration(false)
            notificationChannel.setShowBadge(false)
            notificationChannel.enableLights(false)
            notificationChannel.lockscreenVisibility =
                Notification.VISIBILITY_PRIVATE
            notificationChannel.setSound(null, null)
            manager.createNotificationChannel(notificationChannel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A null intent returns START_NOT_STICKY without doing anything.
        var receivedIntent = intent ?: return START_NOT_STICKY
        if (receivedIntent.extras != null) {
            val bundle = receivedIntent.extras
            // A missing extra or any value other than "update" or "close" is ignored.
            if(bundle?.getString("updateOnes","") == "update") {
                Logger.verbose("checkOnesUpdates")
                val userSettingsDao = NVDatabase.getInstance().userSettingsDao()
                // id = 0 selects a single settings row. If the callable returns null, the Maybe
                // completes empty and UpdateOnesDBConsumer is not called.
                val query = RoomSQLiteQuery.acquire("SELECT * FROM user_settings WHERE id = 0", 0)
                val disposable = Maybe.fromCallable(SettingsQueryCallable(userSettingsDao, query))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UpdateOnesDBConsumer(this))


                // Each update command adds one subscription, and all of them are disposed together
                // in onDestroy, so loads still running when the service stops never reach the
                // consumer.
                disposables.add(disposable)
            }
            else if (bundle?.getString("updateOnes","") == "close") {
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // notificationManager is assigned only once the request starts.
        if (::notificationManager.isInitialized) notificationManager.cancel(notificationId)

        // Disposing also means anything added to disposables after this point is disposed at once.
        if (!disposables.isDisposed) disposables.dispose()

        super.onDestroy()

    }
}
