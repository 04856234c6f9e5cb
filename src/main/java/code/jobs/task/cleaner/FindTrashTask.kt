/*
 * Task that ignores its string parameter and returns the cache entries found by
 * StorageTools.findFullCache, converted into a new mutable list of ProcessInfo.
 */
package code.jobs.task.cleaner

import code.data.ProcessInfo
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.StorageTools
import java.util.concurrent.Executor

class FindTrashTask(mainThread: MainThread, executor: Executor) :
    BaseTask<String, MutableList<ProcessInfo>>(mainThread, executor) {

    private val tag: String = FindTrashTask::class.java.simpleName

    override fun buildObservable(params: String): MutableList<ProcessInfo> = findTrash(params)

    fun findTrash(params: String): MutableList<ProcessInfo> = StorageTools.findFullCache().toMutableList()

}
