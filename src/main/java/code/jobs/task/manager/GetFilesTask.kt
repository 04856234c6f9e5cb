/*
 * Lists the contents of a directory path for the flexible adapter. It passes the path to
 * StorageTools.getPathDirContent and returns a mutable copy of the result, run through BaseTask
 * with the given main thread and executor.
 */
package code.jobs.task.manager

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.StorageTools

import eu.davidea.flexibleadapter.items.IFlexible

import java.util.concurrent.Executor

class GetFilesTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<String, List<IFlexible<*>>>(mainThread, executor) {

    private val tag = GetFilesTask::class.java.simpleName

    override fun buildObservable(src: String): List<IFlexible<*>> {
        return listFiles(src as String)
    }

    fun listFiles(path: String): List<IFlexible<*>> {
        return StorageTools.getPathDirContent(path).toMutableList()
    }

}
