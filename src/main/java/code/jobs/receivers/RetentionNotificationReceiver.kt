/*
 * Starts the retention notification worker whenever its broadcast arrives, without reading the
 * context or the intent.
 */
package code.jobs.receivers

import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.jobs.services.workers.RetentionNotificationWorker
import code.utils.tools.Tools

/**
 * Broadcast receiver to start the retention notification worker
 * */

class RetentionNotificationReceiver : BaseReceiver()
{
    private val logTag: String = RetentionNotificationReceiver::class.java.simpleName

    override fun onReceive(context: Context?, intent: Intent?)
    {
        Tools.logE(logTag, "onReceive")

        try
        {
            // A failure to start is caught and logged with the context and intent in the message,
            // so the receiver itself does not throw.
            RetentionNotificationWorker.start()
        }
        catch (e: Throwable)
        {
            Tools.logCrash(logTag, "!!ERROR onReceive($context, $intent)", e)
        }
    }

    override fun injectComponent(presenterComponent: PresenterComponent)
    {
        presenterComponent.inject(this)
    }
}
