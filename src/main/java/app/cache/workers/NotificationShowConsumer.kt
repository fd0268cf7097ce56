/*
 * Runs when the verses request is subscribed. It builds an ongoing, minimum-priority notification
 * with an indeterminate progress bar and a private lock-screen visibility. It stores both the
 * notification and the NotificationManager on the service, then posts the notification under
 * notificationId. NotificationCancelAction later reads the same service fields.
 */
package app.cache.workers

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R

class NotificationShowConsumer(val parent: UserSettingsConsumer) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        parent.parentJob.service.apply {
            // On Android 8 and later the notification appears only if a channel with this id has
            // been created.
            val channelId = "tr.gov.elbedor.namazvaktim.services.UpdateOnesDBService"
            // Indeterminate progress notification shown while the update runs
            notification = NotificationCompat.Builder(NVApp.getInstance(), channelId).apply {
                setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                setPriority(NotificationCompat.PRIORITY_MIN)
                setSmallIcon(R.drawable.ic_notification)
                setContentTitle(getString(R.string.check_updates))
                setAutoCancel(false)
                setOngoing(true)
                setSound(null)
                setShowWhen(true)
                setWhen(DateTime().millis)
                setProgress(0, 0, true)
            }.build()
            // Assigned here before notify is called. NotificationCancelAction relies on this field
            // having been set by this step.
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(notificationId, notification)
        }
    }
}
