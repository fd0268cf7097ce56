/*
 * Final action that cancels the service's notification by notificationId and then stops the
 * service.
 */
package app.cache.workers

import io.reactivex.functions.Action

class NotificationCancelAction(val parent: UserSettingsConsumer) : Action {
    override fun run() {
        parent.parentJob.service.apply {
            notificationManager.cancel(notificationId)
            parent.parentJob.service.stopSelf()
        }
    }
}
