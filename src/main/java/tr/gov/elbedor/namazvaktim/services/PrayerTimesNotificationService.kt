/*
 * Keeps a foreground service alive with an ongoing notification refreshed about once a minute from
 * the first saved location's prayer times. startUpdates sets up a formatter and a main-looper
 * Handler, then posts a Runnable. On its first pass, the Runnable creates the channel and builder
 * and calls startForeground. Every pass reloads prayer times from Room on the IO scheduler, hands
 * them to LocationSaveCallback, and reposts itself 60 seconds later. The loop starts on a
 * "prayer_times_notif_start" command or an RxBus EventUpdatePrayerTimes with isUpdate true. It
 * stops on "prayer_times_notif_stop" or in onDestroy. The public state fields and flags are shared
 * with the callback that receives this service; here the flags are only reset and remainingPeriod
 * is only read.
 */
package tr.gov.elbedor.namazvaktim.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.room.RoomSQLiteQuery
import app.cache.workers.LocationSaveCallback
import app.alarm.settings.dao.FirstLocationPrayerTimesCallable
import app.image.request.RxBus
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import n0.log.Logger
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.main.utils.PrayerTimeEnum
import tr.gov.elbedor.namazvaktim.futures.splash.ui.activities.SplashActivity
import tr.gov.elbedor.namazvaktim.models.ResultLocation
import tr.gov.elbedor.namazvaktim.models.ResultLocationDailyPrayerTime
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent
import tr.gov.elbedor.namazvaktim.receivers.PrayerTimesNotifScreenReceiver

class PrayerTimesNotificationService: Service() {

    /**
     * Built on the first pass of the loop, just before startForeground, and cleared in onDestroy.
     */
    var notificationBuilder: NotificationCompat.Builder? = null
    var notificationManager : NotificationManager? = null
    var notificationChannel : NotificationChannel? = null
    var remoteViews : RemoteViews? = null
    var resultLocation : ResultLocation? = null

    /**
     * Built once in startUpdates: hours and minutes, each printed with at least two digits and
     * zeros always shown, joined by ":". A period of 1 hour 5 minutes prints "01:05".
     */
    var periodFormatter : PeriodFormatter? = null
    /**
     * handler and updateRunnable are both null while no loop is running. stopTimer nulls both, and
     * startUpdates posts a new loop only when updateRunnable is null.
     */
    var handler : Handler? = null
    var updateRunnable : Runnable? = null
    var rxSubscription: Disposable? = null
    var dailyPrayerTime: ResultLocationDailyPrayerTime? = null

    var remainingPeriod : Period? = null
    var currentPrayer : PrayerTimeEnum? = null
    var previousPrayer : PrayerTimeEnum? = null

    /**
     * lateinit, so reading it before something assigns it throws
     * UninitializedPropertyAccessException. The log line reads it only once remainingPeriod is
     * non-null.
     */
    lateinit var remainingTimeStr: String
    var fromIsha = false
    var shouldRecalculate = true
    var prayerTimeChanged = true


    /**
     * The builder below uses the same id, so on API 26 and up the notification posts to the
     * channel the runnable creates.
     */
    val CHANNEL_ID = PrayerTimesNotificationService::class.java.name
    val CHANNEL_NAME = "Namaz Vakitleri"


    /**
     * Holds the database subscription of the latest pass. Once onDestroy disposes it, anything
     * added later is disposed immediately.
     */
    val disposables = CompositeDisposable()

    var timeFormatter : DateTimeFormatter = DateTimeFormat.forPattern("HH:mm")

    override fun onCreate() {
        super.onCreate()

        Logger.error("onCreate")

        // Ensures a single RxBus subscription per service instance; it is disposed in onDestroy.
        if(rxSubscription == null) {
            rxSubscription = RxBus.observe(
                RxEvent.EventUpdatePrayerTimes::class.java)
                .subscribe(
                    Consumer {
                        Logger.verbose("RxBus listened EventUpdatePrayerTimes(%s))", it.isUpdate.toString())
                        // If a loop is already running, startUpdates only resets the flags, and
                        // the next pass picks them up; otherwise it starts a new loop.
                        if (it.isUpdate) {
                            startUpdates()
                        }
                    }
                    , Functions.ON_ERROR_MISSING
                    , Functions.EMPTY_ACTION
                    , Functions.emptyConsumer()
                )
        }

    }

    /**
     * Queues a stop command, then registers the screen receiver and queues a start command.
     * onStartCommand handles them in that order, so the loop is rebuilt from scratch.
     */
    override fun onLowMemory() {
        sendStopIntent()
        registerScreenReceiver()
    }


    override fun onTaskRemoved(rootIntent: Intent?) {
        sendStopIntent()
        registerScreenReceiver()
    }

    /**
     * Commands arrive as the "notification_prayer_times" extra; any other value, missing extras or
     * a null intent do nothing. START_STICKY asks the system to recreate the service after it is
     * killed, possibly with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.error("onStartCommand")
        if(intent != null) {
            if (intent.extras != null) {
                val bundle: Bundle = intent.extras!!
                Logger.verbose(bundle.getString("notification_prayer_times",""))
                if(bundle.getString("notification_prayer_times","") == "prayer_times_notif_stop"){
                    stopTimer()
                }
                else if(bundle.getString("notification_prayer_times","") == "prayer_times_notif_start"){
                    // The loop is stopped first because startUpdates builds a fresh runnable only
                    // when updateRunnable is null.
                    stopTimer()
                    startUpdates()
                }
            }
        }
        return START_STICKY

    }

    fun startUpdates() {
        // These flags are reset on every start request, even when a loop is already running.
        shouldRecalculate = true
        fromIsha = false
        prayerTimeChanged = true

        if(handler == null) {
            // The main looper means each pass, and the startForeground call in it, runs on the
            // main thread.
            handler = Handler(Looper.getMainLooper())
        }

        if (periodFormatter == null) {
            val builder = PeriodFormatterBuilder()

            builder.printZeroAlways()
            builder.minimumPrintedDigits(2)

            builder.appendHours()
            builder.appendSeparator(":")
            builder.appendMinutes()

            periodFormatter = builder.toFormatter()
        }

        if(updateRunnable == null){
            updateRunnable = object: Runnable{
                override fun run() {
                    // This inner run is Kotlin's scope function, not a recursive call to
                    // Runnable.run.
                    run {
                        if (notificationManager == null) {
                            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        }
                        // Channels exist only from API 26. This one is created once per instance
                        // with sound, vibration, lights and badge off, so the minute-by-minute
                        // updates make no noise.
                        if (notificationChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationChannel =
                                NotificationChannel(
                                    CHANNEL_ID,
                                    CHANNEL_NAME,
                                    NotificationManager.IMPORTANCE_DEFAULT
                                )
                            notificationChannel!!.enableVibration(false)
                            notificationChannel!!.setShowBadge(false)
                            notificationChannel!!.enableLights(false)
                            notificationChannel!!.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                            notificationChannel!!.setSound(null, null)
                            notificationManager!!.createNotificationChannel(notificationChannel!!)
                        }
                    }


                    // This runs only on the first pass. A service started through
                    // startForegroundService must call startForeground soon, and this pass, posted
                    // at once, does so with id 4231.
                    if (notificationBuilder == null) {
                        val notifyIntent = Intent(NVApp.getInstance(), SplashActivity::class.java)
                        notifyIntent.flags =  Intent.FLAG_ACTIVITY_SINGLE_TOP

                        // Tapping the notification opens SplashActivity, reusing it when it is
                        // already on top. FLAG_UPDATE_CURRENT updates an existing pending intent
                        // with request code 1008.
                        val pendingIntent = PendingIntent.getActivity(
                            NVApp.getInstance(), 1008, notifyIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT)

                         notificationBuilder = NotificationCompat.Builder(
                             NVApp.getInstance(),
                             CHANNEL_ID
                         )
                        notificationBuilder!!.setContentIntent(pendingIntent);
                        notificationBuilder!!.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        notificationBuilder!!.setSmallIcon(R.drawable.ic_notification)
                        notificationBuilder!!.setCategory(NotificationCompat.CATEGORY_SERVICE)
                        notificationBuilder!!.setOngoing(true)
                        notificationBuilder!!.setSound(null)
                        notificationBuilder!!.setAutoCancel(false)
                        notificationBuilder!!.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        notificationBuilder!!.setShowWhen(false)

                        startForeground(4231,notificationBuilder!!.build())

                    }

                    remainingPeriod?.let {
                        Logger.verbose("%s: %s", remainingTimeStr, periodFormatter?.print(it))
                    }

                    // Each pass draws a fresh layout, so the Fajr labels are set on every pass.
                    prayerTimeChanged = true

                    val locationDao = NVDatabase.getInstance().locationDao()
                    val query = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY `order` ASC LIMIT 1", 0)
                    // Each tick reloads the first location's prayer times and passes them to
                    // LocationSaveCallback. Only the latest tick's subscription is kept in
                    // disposables, the earlier one, long finished, is dropped here.
                    disposables.clear()
                    Maybe.fromCallable(FirstLocationPrayerTimesCallable(locationDao, query))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent(LocationSaveCallback(this@PrayerTimesNotificationService))
                        .subscribe()
                        .also { disposables.add(it) }

                    // Reposts itself after 60,000 ms, so passes are spaced a minute after each
                    // pass rather than aligned to clock minutes. The loop runs until stopTimer
                    // removes the callback.
                    handler?.postDelayed(updateRunnable!!, 1000*60L)
                }
            }
            // The first pass runs as soon as the main looper is free, not after a minute.
            handler?.post(updateRunnable!!)
        }
    }

    /**
     * Removes pending passes and nulls handler and runnable so the next startUpdates builds both
     * anew. A database load already in flight is not cleared here and still reaches
     * LocationSaveCallback.
     */
    fun stopTimer() {
        Logger.info("Timer is stopped")
        if(updateRunnable != null) {
            handler?.removeCallbacks(updateRunnable!!)
        }
        handler = null
        updateRunnable = null
    }

    /**
     * Sends "prayer_times_notif_stop" through onStartCommand, which only calls stopTimer; the
     * service and its notification stay up.
     */
    fun sendStopIntent() {
        Logger.error("stopServiceUpdate")
        val intent = Intent(NVApp.getInstance(), PrayerTimesNotificationService::class.java)
        intent.putExtra(
            "notification_prayer_times",
            "prayer_times_notif_stop"
        )
        ContextCompat.startForegroundService(NVApp.getInstance(), intent)
        Logger.info("Service updates stopped")
    }
    /**
     * Registers the shared screen on/off receiver held by BaseActivity on the application context,
     * then sends the start command.
     */
    fun registerScreenReceiver() {

        Logger.error("startMyService")
        val receiver: PrayerTimesNotifScreenReceiver = BaseActivity.prayerTimesNotifScreenReceiver
        val context = NVApp.getInstance()
        var intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        Logger.error("PrayerTimesNotifScreenReceiver registered")
        try {
            // registered is set in finally, so it ends up true whether or not registerReceiver
            // succeeded. onDestroy uses this flag to decide whether to unregister.
            if (!receiver.registered) {
                context.registerReceiver(receiver, intentFilter)
            }
        } finally {
            receiver.registered = true
        }

        val intent = Intent(NVApp.getInstance(), PrayerTimesNotificationService::class.java)
        intent.putExtra(
            "notification_prayer_times",
            "prayer_times_notif_start"
        )
        ContextCompat.startForegroundService(NVApp.getInstance(), intent)
        Logger.info("Service is started")
    }
    
    /**
     * Tear-down runs in this order: unregister the screen receiver, dispose the bus and database
     * subscriptions, stop the loop, drop the notification objects, and remove the foreground
     * notification.
     */
    override fun onDestroy() {
        Logger.error("onDestroy")

        val receiver: PrayerTimesNotifScreenReceiver = BaseActivity.prayerTimesNotifScreenReceiver
        val context = NVApp.getInstance()
        // The receiver is shared through BaseActivity, so its registered flag decides whether this
        // instance unregisters it, and it is reset so a later registerScreenReceiver registers it
        // again.
        if (receiver.registered) {
            Logger.error("PrayerTimesNotifScreenReceiver unregistered")
            context.unregisterReceiver(receiver)
            receiver.registered = false
        }

        if(rxSubscription != null && !rxSubscription!!.isDisposed) rxSubscription!!.dispose()
        if (!disposables.isDisposed) disposables.dispose()

        stopTimer()

        Logger.error("cancelNotification")

        notificationBuilder = null
        notificationManager = null
        notificationChannel = null

        // Passing true also removes the ongoing notification.
        stopForeground(true)
        Logger.info("Notification is cancelled")
        stopSelf()
        super.onDestroy()
    }

    /**
     * The service is only started, never bound; returning null refuses any binding.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
