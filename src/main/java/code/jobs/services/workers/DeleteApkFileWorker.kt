/*
 * Deletes APK files in the background. enqueue stores the paths and the package name as input
 * data, and doWork deletes the files through StorageTools. If the delete reports success and the
 * package name is not empty, it posts a notification naming that package.
 */
package code.jobs.services.workers

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import code.data.ProcessInfo
import code.utils.managers.ManagerNotifications
import code.utils.tools.StorageTools
import code.utils.tools.Tools

class DeleteApkFileWorker(
        private val context: Context,
        workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    companion object {
        val tag: String = DeleteApkFileWorker::class.java.simpleName

        fun enqueue(paths: ArrayList<String>, appPackage: String) {
            Tools.logE(tag, "appPackage:$appPackage; paths = ${paths.joinToString()}")
            val data = Data.Builder().putStringArray("KEY_PATHS", paths.toTypedArray())
                    .putString("KEY_APP_PACKAGE", appPackage).build()
            WorkManager.getInstance().enqueue(OneTimeWorkRequest.Builder(DeleteApkFileWorker::class.java)
                    .addTag(tag).setInputData(data).build())
        }
    }

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        Tools.logE(tag, "doWork")
        try {
            val paths = inputData.getStringArray("KEY_PATHS")
            val appPackage = inputData.getString("KEY_APP_PACKAGE")
            // The job fails when either input is missing, when the delete is unsuccessful, or when
            // anything throws.
            if (paths != null && appPackage != null) {
                val pathsList = ArrayList(paths.toList())

                // The first element of the returned pair is cast to Boolean; a non-Boolean value
                // would throw here and be caught below as a failure.
                if (StorageTools.deleteFiles(pathsList).first as Boolean) {
                    // An empty package name still counts as success, just without a notification.
                    if (appPackage.isNotEmpty()) {
                        showResult(ProcessInfo(pathList = pathsList, appName = appPackage))
                    }
                    return Result.success()
                }
            }
        } catch (e: Throwable) {
            Tools.logE(tag, "ERROR!!! doWork()", e)
        }
        return Result.failure()
    }

    private fun showResult(processInfo: ProcessInfo) {
        ManagerNotifications.showSuccessRemoveApkFileNotification(context, processInfo)
    }
}
