/*
 * Runs the background jobs setup again after the device boots, using the context the system passes
 * in.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import code.jobs.services.workers.ManagerBackgroundJobsWorker
import code.utils.tools.Tools

/**
 * Receiver to handle boot up event from system
 */

class BootUpReceiver : BroadcastReceiver()
{
    companion object
    {
        // All instances share this tag, since it lives in the companion object.
        private val logTag = BootUpReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent)
    {
        Tools.log(logTag, "onReceive()")

        ManagerBackgroundJobsWorker.setup(context)
    }
}
