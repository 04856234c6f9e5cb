/*
 * Starts the app trash cleaning worker from a notification action and passes along the list of
 * strings stored under APK_PATH.
 */
package code.jobs.receivers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.jobs.services.workers.ClearAppTrashWorker
import code.utils.tools.Tools

/**
 * Broadcast receiver to start app trash cleaning from notification
 * */

class ClearAppTrashNotificationReceiver : BaseReceiver()
{
    private val logTag: String = ClearAppTrashNotificationReceiver::class.java.simpleName

    @SuppressLint("CheckResult")
    override fun onReceive(context: Context?, intent: Intent?)
    {
        Tools.logE(logTag, "onReceive")

        if (intent != null)
            try
            {
                val packageNames = intent.extras?.getStringArrayList("APK_PATH")

                // Nothing is queued when the intent or the list is missing, and any error is
                // logged as a crash rather than thrown.
                if (packageNames != null) ClearAppTrashWorker.enqueue(packageNames)
            }
            catch (e: Throwable)
            {
                Tools.logCrash(logTag, "!!ERROR onReceive()", e)
            }
    }

    override fun injectComponent(presenterComponent: PresenterComponent)
    {
        // The cast makes overload resolution use the BaseReceiver type.
        presenterComponent.inject(this as BaseReceiver)
    }
}
