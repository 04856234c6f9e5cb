/*
 * Queues a one-time background job from an uninstall broadcast intent and, when the job runs,
 * scans for leftover cache and shows a notification offering to clear it. start() copies the
 * intent's uid, data string and scheme into the job's input data under fixed keys, and doWork()
 * reads them back under the same keys, so the two must stay in step. The whole job is gated by a
 * user preference, and any error ends the job as a failure.
 */
package code.jobs.services.workers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import code.data.ProcessInfo
import code.utils.Preferences
import code.utils.managers.ManagerNotifications
import code.utils.tools.StorageTools
import code.utils.tools.Tools

class OnUninstallAppNotificationWorker(
        private val context: Context,
        workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    companion object {

        private val TAG = OnUninstallAppNotificationWorker::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        /**
         * The uid defaults to -1 when the intent has no EXTRA_UID, and doWork treats -1 as a
         * failure without notifying.
         */
        fun start(intent: Intent) {
            Tools.log(TAG, "start()")
            val data = Data.Builder()
                    .putInt("KEY_UID", intent.getIntExtra(Intent.EXTRA_UID, -1))
                    .putString("KEY_DATA_STRING", intent.dataString)
                    .putString("KEY_SCHEME", intent.scheme)
                    .build()
            // The tag from getTag() lets other code query or cancel these jobs as a group.
            val request = OneTimeWorkRequest.Builder(OnUninstallAppNotificationWorker::class.java)
                    .addTag(TAG)
                    .setInputData(data)
                    .build()
            val workManager = WorkManager.getInstance()
            workManager.enqueue(request)
        }

    }

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        Tools.logE(TAG, "doWork()")
        // With the preference off, the job ends as a success without scanning storage or posting
        // anything.
        if (!Preferences.getShowClearTrashAfterUninstallAppNotification()) {
            return Result.success()
        }
        try {
            // The keys and the -1 default match those written in start(); a missing uid skips the
            // block and falls through to failure.
            val uid = inputData.getInt("KEY_UID", -1)
            val dataString = inputData.getString("KEY_DATA_STRING")
            val scheme = inputData.getString("KEY_SCHEME")
            if (uid != -1) {
                var appName: String? = context.packageManager.getNameForUid(uid)
                if (appName == null) {
                    appName = dataString?.substringBefore(":")
                }
                if (appName == null && scheme != null) {
                    appName = scheme.substringBefore(":")
                }
                // The scan result is copied into an ArrayList because showNotification and the
                // notification manager take that type.
                showNotification(ArrayList(StorageTools.findFullCache()))
                return Result.success()
            }
        } catch (ignored: Throwable) {
            Tools.logE(TAG, "ERROR!!! doWork()", ignored)
        }
        return Result.failure()
    }

    private fun showNotification(caches: ArrayList<ProcessInfo>) {
        ManagerNotifications.showClearTrashAfterUninstallAppNotification(context, caches)
    }

}
