/*
 * Sends package broadcasts to workers. Added packages go to the install worker and fully removed
 * ones to the uninstall worker, each with the whole intent; other actions are ignored.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import code.jobs.services.workers.OnInstallAppNotificationWorker
import code.jobs.services.workers.OnUninstallAppNotificationWorker
import code.utils.tools.Tools

/**
 * Broadcast Receiver to handle on install/uninstall receive
 * */

class InstallAndUninstallAppsBroadcastReceiver : BroadcastReceiver()
{
    private val logTag = InstallAndUninstallAppsBroadcastReceiver::class.java.simpleName

    override fun onReceive(context: Context, intent: Intent)
    {
        Tools.log(logTag, "onReceive()")

        when (intent.action)
        {
            // Updates also send ACTION_PACKAGE_ADDED, and they are not filtered out here.
            Intent.ACTION_PACKAGE_ADDED -> OnInstallAppNotificationWorker.start(intent)

            Intent.ACTION_PACKAGE_FULLY_REMOVED -> OnUninstallAppNotificationWorker.start(intent)

        }
    }
}
