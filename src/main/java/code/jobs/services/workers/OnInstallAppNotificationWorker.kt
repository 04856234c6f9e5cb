/*
 * Turns a package-install broadcast into an optional notification that offers to remove the
 * installed APK. start copies the intent's UID, data string and scheme into the work input. Unless
 * the user preference turns this off, doWork passes those values to findApkFile and shows a
 * notification for any result.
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
import code.utils.tools.Tools.Companion.log
import code.utils.tools.Tools.Companion.logE

class OnInstallAppNotificationWorker(
        private val context: Context,
        workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    companion object {
        val tag: String = OnInstallAppNotificationWorker::class.java.simpleName

        fun start(intent: Intent) {
            log(tag, "start()")
            val data = Data.Builder()
                    .putInt("KEY_UID", intent.getIntExtra(Intent.EXTRA_UID, -1))
                    .putString("KEY_DATA_STRING", intent.dataString)
                    .putString("KEY_SCHEME", intent.scheme)
                    .build()
            WorkManager.getInstance().enqueue(OneTimeWorkRequest.Builder(OnInstallAppNotificationWorker::class.java)
                    .addTag(tag).setInputData(data).build())
        }
    }

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        logE(tag, "doWork()")

        // With the preference off, the job ends as success without reading its input.
        if (!Preferences.getShowRemoveApkAfterInstallNotification()) return Result.success()

        try {
            val app = findApkFile(
                    inputData.getInt("KEY_UID", -1),
                    inputData.getString("KEY_DATA_STRING"),
                    inputData.getString("KEY_SCHEME"),
                    context)
            // A null result from findApkFile means no notification, and the job still reports
            // success.
            app?.let {
                showNotification(it)
            }
        } catch (e: Throwable) {
            logE(tag, "ERROR!!! doWork()", e)
            return Result.failure()
        }

        return Result.success()
    }

    private fun showNotification(processInfo: ProcessInfo) {
        ManagerNotifications.showRemoveApkAfterInstallNotification(context, processInfo)
    }
}
