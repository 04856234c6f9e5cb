/*
 * Receives push messages and, when a message carries a non-empty data map, logs that map, reports
 * it as an analytics event under the push-message category, and then hands it to
 * ManagerNotifications for handling.
 */
package code.jobs.services

import code.utils.consts.Category
import code.utils.managers.ManagerNotifications
import code.utils.tools.Tools
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val tag = MyFirebaseMessagingService::class.java.simpleName

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            if (remoteMessage.data != null && remoteMessage.data.isNotEmpty()) {
                Tools.logE(ManagerNotifications.getTag(), "data: ${remoteMessage.data}")
                ManagerNotifications.sendAnalyticsEvent(
                        application,
                        Category.pushMessage(),
                        remoteMessage.data.toString())

                ManagerNotifications.handleRemoteMessage(this, remoteMessage.data)
            }
        } catch (ex: Throwable) {
            // Any throwable from logging, analytics or handling is caught here, so a bad payload
            // never escapes onMessageReceived and the closing log below still runs.
            Tools.logCrash(tag, "ERROR!!! onMessageReceived()", ex)
        }

        Tools.log(ManagerNotifications.getTag(), "END onMessageReceived()")
    }
}
