/*
 * Deletes every path listed by each ProcessInfo, recursing into directories. It returns true when
 * at least one existing path was processed; an empty list, or one with only missing paths, gives
 * false.
 */
package code.jobs.task.cleaner

import code.data.ProcessInfo
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import java.io.File
import java.util.concurrent.Executor

class ClearCacheTask(mainThread: MainThread, executor: Executor) :
    BaseTask<List<ProcessInfo>, Boolean>(mainThread, executor) {

    private val tag: String = ClearCacheTask::class.java.simpleName

    override fun buildObservable(params: List<ProcessInfo>): Boolean = clearCaches(params)

    fun clearCaches(processes: List<ProcessInfo>): Boolean {
        Tools.log(tag, "process")
        var result = false
        processes.forEach { process: ProcessInfo ->
            process.pathList.forEach { path: String ->
                if (deleteFile(path) || result) {
                    result = true
                }
            }
        }
        return result
    }

    /**
     * True does not mean every file was removed, because deleteRecursive only logs its own
     * failures.
     */
    private fun deleteFile(path: String): Boolean {
        val file = File(path)
        return if (file.exists()) {
            try {
                deleteRecursive(file)
                true
            } catch (e: Throwable) {
                Tools.logE(tag, "deleteFile()", e)
                false
            }
        } else {
            false
        }
    }

    private fun deleteRecursive(file: File) {
        try {
            // Children go first because a directory must be empty before delete can remove it; a
            // directory that cannot be listed is treated as empty.
            if (file.isDirectory) for (child in file.listFiles() ?: emptyArray()) deleteRecursive(child)
            if (file.delete()) Tools.log(tag, "deleted file: " + file.absolutePath) else Tools.logE(
                tag, "not deleted file: " + file.absolutePath
            )
        } catch (e: Throwable) {
            // Each recursive call catches its own failures, so one failing child does not stop its
            // siblings or its parent's delete attempt.
            Tools.logE(tag, "deleteRecursive()", e)
        }
    }


}
