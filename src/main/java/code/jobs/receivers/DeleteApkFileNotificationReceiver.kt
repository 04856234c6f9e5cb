/*
 * Handles the actions of the APK deletion notification. A dismiss flag only hides the
 * notification; otherwise the APK paths and name from the extras are queued for deletion in a
 * worker.
 */
package code.jobs.receivers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.jobs.services.workers.DeleteApkFileWorker
import code.utils.managers.ManagerNotifications
import code.utils.tools.Tools

/**
 * Broadcast receiver to delete apk files from notification
 * */

class DeleteApkFileNotificationReceiver : BaseReceiver()
{
    private val logTag: String = DeleteApkFileNotificationReceiver::class.java.simpleName

    @SuppressLint("CheckResult")
    override fun onReceive(context: Context?, intent: Intent?)
    {
        Tools.logE(logTag, "onReceive")

        try
        {
            // The dismiss check runs first and returns, so a dismiss intent never queues a
            // deletion, even if it carries paths.
            if (intent != null && intent.extras != null && intent.extras!!.getBoolean("NEED_DISMISS_NOTIFICATION", false))
            {
                if (context != null)
                    ManagerNotifications.hideNotificationById(context, 5)

                return
            }

            val apkPaths = intent?.extras?.getStringArrayList("APK_PATH")
            val apkName = intent?.extras?.getString("APK_NAME")

            // Both extras are required; if either is absent, nothing happens.
            if (apkPaths != null && apkName != null) DeleteApkFileWorker.enqueue(apkPaths, apkName)
        }
        catch (e: Throwable)
        {
            // Any failure, including one while reading the extras, is logged rather than thrown.
            Tools.logCrash(logTag, "!!ERROR onReceive()", e)
        }
    }

    override fun injectComponent(presenterComponent: PresenterComponent)
    {
        presenterComponent.inject(this)
    }
}
