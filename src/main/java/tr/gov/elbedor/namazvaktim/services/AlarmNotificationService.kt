/*
 * onStartCommand reads the alarm extras, builds the notification, goes foreground with it, picks a
 * sound and plays it. The sound is taken from the slot's path first, then the adhan path, then the
 * default alarm ringtone. The player, the current notification and its id live in the companion,
 * so stopAlarmService and releasePlayer act on the same sound and notification from any instance.
 * "sound_off" releases the player but keeps the notification. stopAlarmService releases the
 * player, cancels the notification, stops the service and unregisters the screen receiver. Once
 * the running service stops, onDestroy releases the player again, which does nothing if it is
 * already null.
 */
package tr.gov.elbedor.namazvaktim.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.alarm.AlarmScheduler
import n0.log.Logger
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.futures.splash.ui.activities.SplashActivity
import tr.gov.elbedor.namazvaktim.receivers.DismissNotificationReceiver

/**
 * Plays the alarm that AlarmReceiver starts (the slot's sound, or the prayer's adhan asset when the
 * slot has none) with alarm audio attributes and shows the alarm notification. "sound_off" (screen
 * on/off) only silences it; the notification's stop action, its dismissal and opening the app stop
 * it through stopAlarmService. Callers also create throw-away instances just to call
 * stopAlarmService or scheduleAlarms, so the running state lives in the companion.
 */
class AlarmNotificationService : Service() {

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or missing extras give an empty bundle, so every read below falls back to
        // its default.
        val extras = intent?.extras ?: Bundle()
        if (extras.getString("notification_alarm_type", "") == "sound_off") {
            // Started with startForegroundService, so startForeground is owed even when only the
            // sound is turned off. The notification stays, detached and dismissible.
            startForeground(notificationId, notification ?: buildNotification(extras))
            // stopForeground(false) keeps the notification shown. stopSelf then ends the service.
            releasePlayer()
            stopForeground(false)
            stopSelf()
            return START_NOT_STICKY
        }

        // With no "notification_id" extra, the previous id is kept (1001 at first).
        // stopAlarmService later cancels this same id.
        notificationId = extras.getInt("notification_id", notificationId)
        notification = buildNotification(extras)
        startForeground(notificationId, notification)

        // 0 is the on-time alarm, 1 the before-time alarm.
        val slotPath = if (extras.getInt("alarm_time_enum_ordinal", 0) == 1)
            extras.getString("sound_path_before_time") else extras.getString("sound_path_on_time")
        // Example: ordinal 1 with an empty "sound_path_before_time" falls back to
        // "notification_adhan". If that is also empty, the default alarm ringtone is played.
        val path = if (slotPath.isNullOrEmpty()) extras.getString("notification_adhan") else slotPath
        play(if (path.isNullOrEmpty()) RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString() else path)
        return START_NOT_STICKY
    }

    private fun play(path: String) {
        // Any earlier sound is released first, so only one player exists at a time.
        releasePlayer()
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            val uri = Uri.parse(path)
            if (uri.scheme == "asset") {
                // "asset:///sounds/ezan_ogle.mp3" names the file sounds/ezan_ogle.mp3 in the assets;
                // it is copied out of the APK once and played from that file.
                val file = java.io.File(cacheDir, uri.lastPathSegment!!)
                // The cached copy is named by the last path segment and reused on later alarms,
                // since it is copied only when missing.
                if (!file.exists()) assets.open(uri.path!!.removePrefix("/")).use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                mediaPlayer.setDataSource(file.path)
            } else {
                // Any other scheme, such as a content URI from the ringtone picker, is resolved by
                // MediaPlayer through this context.
                mediaPlayer.setDataSource(this, uri)
            }
            // When the sound finishes, it releases itself and player goes back to null.
            mediaPlayer.setOnCompletionListener { releasePlayer() }
            mediaPlayer.prepare()
            mediaPlayer.start()
            // player is stored only after start succeeds. On any failure the player is released
            // and logged, and the notification stays up without sound.
            player = mediaPlayer
        } catch (e: Exception) {
            Logger.logThrowable(e)
            mediaPlayer.release()
        }
    }

    private fun buildNotification(extras: Bundle): Notification {
        val context = NVApp.getInstance()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling createNotificationChannel with an existing channel id does not reset that
            // channel's user settings, so this runs on every build.
            val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_HIGH)
            // The sound comes from the player, not from the channel.
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager.createNotificationChannel(channel)
        }
        // The id is the request code for all three PendingIntents, so alarms with different ids
        // keep separate extras. With FLAG_UPDATE_CURRENT, a later alarm with the same id replaces
        // them. The delete and stop intents differ by action, so they stay distinct.
        val id = extras.getInt("notification_id", notificationId)
        // An ordinal outside 0..5, or a missing one, gives an empty prayer name.
        val prayer = when (extras.getInt("prayer_time_ordinal", -1)) {
            0 -> context.getString(R.string.FAJR)
            1 -> context.getString(R.string.SUN)
            2 -> context.getString(R.string.DHUHR)
            3 -> context.getString(R.string.ASR)
            4 -> context.getString(R.string.MAGHRIB)
            5 -> context.getString(R.string.ISHA)
            else -> ""
        }
        val zone = extras.getString("notification_timezone")
        // A missing date formats the current time. An empty zone uses the device zone. An unknown
        // zone id makes Joda's forID throw IllegalArgumentException.
        val time = DateTimeFormat.forPattern("HH:mm").print(
            DateTime(extras.getLong("notification_date", System.currentTimeMillis()))
                .withZone(if (zone.isNullOrEmpty()) DateTimeZone.getDefault() else DateTimeZone.forID(zone))
        )
        // The before-time title adds the lead minutes to the prayer name, as in "<prayer> - 15
        // <min>". Any other ordinal shows the prayer name alone.
        val title = if (extras.getInt("alarm_time_enum_ordinal", 0) == 1)
            "$prayer - ${extras.getInt("notification_before_min", 0)} ${context.getString(R.string.min)}" else prayer
        val deleteIntent = PendingIntent.getBroadcast(context, id,
            Intent(context, DismissNotificationReceiver::class.java).setAction("NAMAZ_VAKTIM_ALARM_ACTION"),
            PendingIntent.FLAG_UPDATE_CURRENT)
        val stopIntent = PendingIntent.getBroadcast(context, id,
            Intent(context, DismissNotificationReceiver::class.java).setAction("ALARM_ACTION_STOP").putExtra("notification_id", id),
            PendingIntent.FLAG_UPDATE_CURRENT)
        val contentIntent = PendingIntent.getActivity(context, id,
            Intent(context, SplashActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        // Both the channel and the notification are silent, so the only sound is the player's.
        // Auto-cancel removes the notification when it is tapped.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText("${extras.getString("notification_district") ?: ""} $time".trim())
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(null)
            .setAutoCancel(true)
            .setDeleteIntent(deleteIntent)
            .setContentIntent(contentIntent)
            .addAction(0, context.getString(R.string.alarm_stop), stopIntent)
            .build()
    }

    /**
     * Releases the shared player when the system destroys the service.
     */
    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    /**
     * Stops the sound, removes the alarm notification, stops the service and unregisters the
     * screen receiver that AlarmReceiver registered.
     */
    fun stopAlarmService() {
        // The order matters: the sound stops at once, and the stored notification is cleared so a
        // later "sound_off" start builds a new one.
        val context = NVApp.getInstance()
        releasePlayer()
        notification = null
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationId)
        // Stopping the service ends its foreground state, and onDestroy runs for the running
        // instance.
        context.stopService(Intent(context, AlarmNotificationService::class.java))
        val receiver = BaseActivity.alarmNotifScreenReceiver
        if (receiver.isRegistered) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered with this context. That is logged, and the flag below is cleared
                // anyway.
                context.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                Logger.logThrowable(e)
            }
            receiver.isRegistered = false
        }
    }

    fun scheduleAlarms() {
        // Delegates to AlarmScheduler.scheduleAllLocations; nothing here touches the companion
        // state.
        AlarmScheduler.scheduleAllLocations()
    }

    companion object {
        const val CHANNEL_ID = "tr.gov.elbedor.namazvaktim.services.AlarmNotificationService"
        /**
         * Shared by every instance, including those created only to call stopAlarmService.
         */
        private var player: MediaPlayer? = null
        private var notification: Notification? = null
        private var notificationId = 1001

        private fun releasePlayer() {
            player?.let {
                try {
                    // isPlaying and stop throw IllegalStateException when the player is in its
                    // error state. Catching that lets release still run.
                    if (it.isPlaying) it.stop()
                } catch (e: IllegalStateException) {
                    Logger.logThrowable(e)
                }
                it.release()
            }
            player = null
        }
    }
}
