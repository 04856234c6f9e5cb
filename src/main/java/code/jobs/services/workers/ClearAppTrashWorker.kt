/*
 * Deletes leftover files after an app is removed, as a WorkManager job. enqueue packs the paths
 * into the input data under KEY_PATHS, and doWork reads them back and sums their sizes. Only when
 * that total is above zero does it pass the paths to ClearCacheTask. The task's success callback
 * posts a notification with the paths and the size measured beforehand, while task errors are only
 * logged.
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
import code.jobs.task.cleaner.ClearCacheTask
import code.utils.managers.ManagerNotifications
import code.utils.tools.FileTools
import code.utils.tools.Tools
import io.reactivex.functions.Consumer
import java.io.File

class ClearAppTrashWorker(
        private val context: Context,
        workerParameters: WorkerParameters,
        private val clearCacheTask: ClearCacheTask)
    : Worker(context, workerParameters) {

    companion object {
        val tag: String = ClearAppTrashWorker::class.java.simpleName

        fun enqueue(paths: ArrayList<String>) {
            val data = Data.Builder().putStringArray("KEY_PATHS", paths.toTypedArray()).build()
            WorkManager.getInstance().enqueue(OneTimeWorkRequest.Builder(ClearAppTrashWorker::class.java)
                    .addTag(tag).setInputData(data).build())
        }
    }

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        Tools.logE(tag, "doWork")
        try {
            val paths = inputData.getStringArray("KEY_PATHS")
            // A missing or empty array skips all work, and the job still reports success.
            if (paths?.isNotEmpty() == true) {
                val pathsList = ArrayList(paths.toList())
                var size: Long = 0
                // Sums the size of each path (a leftover folder counts its contents). Paths that do
                // not exist add 0.
                paths.forEach { path ->
                    size += FileTools.calculateFileSize(File(path))
                }

                // The total is taken before the task runs, and the notification shows that figure
                // rather than a recount; for example, paths of 2048 and 0 bytes give 2048, which
                // is above zero and starts the cleanup.
                if (size > 0) {
                    clearCacheTask.execute(listOf(
                            ProcessInfo(
                                    pathList = pathsList
                            )),
                            Consumer{ showResult(ProcessInfo(
                                    pathList = pathsList,
                                    size = size
                            )) },
                            Consumer{ Tools.logE(tag, "Error doWork()", it) })
                }
            }
        } catch (e: Throwable) {
            Tools.logE(tag, "ERROR!!! doWork()", e)
            // Only a thrown exception leads to failure; errors passed to the task's error consumer
            // are logged and leave the result as success.
            return Result.failure()
        }
        return Result.success()
    }

    private fun showResult(processInfo: ProcessInfo) {
        ManagerNotifications.showSuccessClearTrashAfterUninstallAppNotification(context, processInfo)
    }
}
