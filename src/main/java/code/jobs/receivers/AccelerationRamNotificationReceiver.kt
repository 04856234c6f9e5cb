/*
 * Turns a tap on the RAM acceleration notification into a start of the background-jobs worker; the
 * context and intent are not read, and the event is logged at error level.
 */
package code.jobs.receivers

import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.jobs.services.workers.ManagerBackgroundJobsWorker
import code.utils.tools.Tools

/**
 * Broadcast receiver for the RAM acceleration notification
 * */

class AccelerationRamNotificationReceiver : BaseReceiver()
{
    private val logTag: String = AccelerationRamNotificationReceiver::class.java.simpleName

    override fun onReceive(context: Context?, intent: Intent?)
    {
        Tools.logE(logTag, "onReceive")

        ManagerBackgroundJobsWorker.start()
    }

    override fun injectComponent(presenterComponent: PresenterComponent)
    {
        presenterComponent.inject(this)
    }
}
