/*
 * Hooks into Firebase Cloud Messaging: onMessageReceived reads the data map of each incoming
 * message, and onNewToken logs each token refresh.
 */
package tr.gov.elbedor.namazvaktim.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import n0.log.Logger

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check data field
        val notificationData = remoteMessage.data
        if (notificationData != null) {
            notificationData.isEmpty()
        }
    }

    override fun onNewToken(token: String) {
        Logger.verbose("Token refreshed")
    }
}
