/*
 * Lowers the launcher badge count when the user dismisses one of the app's notifications, choosing
 * the action by the TYPE_NOTIFICATION extra.
 */
package code.jobs.receivers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.utils.managers.ManagerNotifications
import code.utils.tools.Tools

/**
 * Broadcast receiver to handle on dismiss notification
 * */

class NotificationDismissNotificationReceiver : BaseReceiver()
{
    private val logTag: String = NotificationDismissNotificationReceiver::class.java.simpleName

    @SuppressLint("CheckResult")
    override fun onReceive(context: Context?, intent: Intent?)
    {
        Tools.logE(logTag, "onReceive")

        try
        {
            // A null intent or a missing extra gives -1, which matches no branch, so the badge
            // stays unchanged.
            val type = intent?.getIntExtra("TYPE_NOTIFICATION", -1) ?: -1

            // Types 0 to 3 and 5 to 8 all make the same call, while type 4 and any other value do
            // nothing. A null context also skips the call.
            when (type)
            {
                0 -> context?.let { ManagerNotifications.DecreaseShortcutBadger(it) }

                1 -> context?.let { ManagerNotifications.DecreaseShortcutBadger(it) }

                2 -> context?.let { ManagerNotifications.DecreaseShortcutBadger(it) }

                3 -> context?.let { ManagerNotifications.DecreaseShortcutBadger(it) }

                5 -> context?.let { ManagerNotifications.DecreaseShortcutBadger(it) }

                6 -> context?.let { ManagerNotifications.DecreaseShortcutBadger(it) }

                7 -> context?.let { ManagerNotifications.DecreaseShortcutBadger(it) }

                8 -> context?.let { ManagerNotifications.DecreaseShortcutBadger(it) }
            }
        }
        catch (e: Throwable)
        {
            // Errors are logged as crashes instead of reaching the system.
            Tools.logCrash(logTag, "!!ERROR onReceive()", e)
        }
    }

    override fun injectComponent(presenterComponent: PresenterComponent)
    {
        presenterComponent.inject(this)
    }
}
