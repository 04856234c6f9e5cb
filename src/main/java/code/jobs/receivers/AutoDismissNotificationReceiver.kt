/*
 * Cancels a notification after a delay. The scheduling method sets a wall-clock alarm that sends a
 * broadcast back to this receiver with the notification id, and onReceive cancels that id.
 */
package code.jobs.receivers

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import code.di.PresenterComponent

/**
 * Broadcast receiver to handle when need auto hide notification
 * */

class AutoDismissNotificationReceiver : BaseReceiver()
{
    companion object

    /**
     * Schedule cancelling of the notification after the given delay
     */
    fun AutoDismissNotification(context: Context, notificationId: Int, delayMillis: Long)
    {
        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val dismissIntent = Intent(context, AutoDismissNotificationReceiver::class.java).apply {

            putExtra("notification_id", notificationId)
        }

        // The notification id is also the request code, so alarms for different ids get separate
        // pending intents.
        val dismissPendingIntent: PendingIntent = PendingIntent.getBroadcast(context, notificationId, dismissIntent, PendingIntent.FLAG_ONE_SHOT)

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, dismissPendingIntent)
    }

    override fun onReceive(context: Context?, intent: Intent?)
    {
        // A missing context skips the cancel, and a missing intent or extra falls back to id 0.
        val notificationManager: NotificationManager? = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        notificationManager?.cancel(intent?.getIntExtra("notification_id", 0) ?: 0)
    }

    override fun injectComponent(presenterComponent: PresenterComponent)
    {
        presenterComponent.inject(this)
    }
}
