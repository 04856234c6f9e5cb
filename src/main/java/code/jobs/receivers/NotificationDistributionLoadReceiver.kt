/*
 * Shows a notification that was loaded elsewhere and handed over as JSON. The NOTIFICATION_TYPE
 * extra picks both the response class that NOTIFICATION_RESPONSE is parsed into and the matching
 * show method.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import code.network.api.AdsNotificationResponse
import code.network.api.NotificationResponse
import code.network.api.UpdateNotificationResponse
import code.utils.managers.ManagerNotifications
import code.utils.tools.Tools
import com.google.gson.GsonBuilder

/**
 * Broadcast receiver to show loaded update, general and ads notifications
 * */

class NotificationDistributionLoadReceiver : BroadcastReceiver()
{
    private val logTag = NotificationDistributionLoadReceiver::class.java.simpleName

    override fun onReceive(context: Context?, intent: Intent?)
    {
        Tools.log(logTag, "onReceive()")

        // Without both a context and an intent, nothing is shown and nothing is logged beyond the
        // entry log.
        if (context != null && intent != null)
            try
            {
                if (intent.extras != null)
                {
                    val jsonResponse = intent.extras!!.getString("NOTIFICATION_RESPONSE")
                    // A missing type defaults to an empty string, which matches no branch, as does
                    // any value other than update, general or ads.
                    val type = intent.extras!!.getString("NOTIFICATION_TYPE", "")

                    when (type)
                    {
                        "update" -> ManagerNotifications.showUpdateNotification(context, GsonBuilder().create().fromJson(jsonResponse, UpdateNotificationResponse::class.java))

                        "general" -> ManagerNotifications.showGeneralNotification(context, GsonBuilder().create().fromJson(jsonResponse, NotificationResponse::class.java))

                        "ads" -> ManagerNotifications.showAdsNotification(context, GsonBuilder().create().fromJson(jsonResponse, AdsNotificationResponse::class.java))
                    }
                }
            }
            catch (e: Throwable)
            {
                // JSON that Gson cannot parse into the chosen class ends up here and is logged,
                // and no notification is shown.
                Tools.logCrash(logTag, "ERROR!!! onReceive()", e)
            }
    }
}
