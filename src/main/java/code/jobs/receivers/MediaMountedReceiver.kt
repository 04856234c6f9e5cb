package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import code.utils.tools.Tools

/**
 * Broadcast Receiver to handle on External media (like as sdcard) connected
 * */

class MediaMountedReceiver : BroadcastReceiver()
{
    companion object
    {
        private val logTag: String = MediaMountedReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent)
    {
        Tools.logI(logTag, "onReceive()")
        // Any broadcast ends the whole process with status 0, and nothing is saved first.
        Runtime.getRuntime().exit(0)
    }
}
