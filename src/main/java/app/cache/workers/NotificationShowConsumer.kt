package app.cache.workers

import android.app.NotificationManager
import android.content.Context
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.NVApp
import tr.gov.elbedor.namazvaktim.R

class NotificationShowConsumer(val parent: UserSettingsConsumer) : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        // This runs on subscribe, so the notification is up before the request starts.
        parent.parentJob.service.apply {
            // On Android 8 and later, the notification only shows if a channel with this id
            // exists.
            val channelId = "tr.gov.elbedor.namazvaktim.services.UpdateOnesDBService"
            // Indeterminate progress notification shown while the update runs
            notification = d0.h.b.l(NVApp.getInstance(), channelId).apply {
                s = 0
                i = -2
                w.icon = R.drawable.ic_notification
                d(getString(R.string.check_updates))
                e(16, false)
                e(2, true)
                h(null)
                j = true
                w.`when` = DateTime().millis
                l = 0
                m = 0
                n = true
            }.a()
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // NotificationCancelAction removes it by this same notificationId.
            notificationManager.notify(notificationId, notification)
        }
    }
}
