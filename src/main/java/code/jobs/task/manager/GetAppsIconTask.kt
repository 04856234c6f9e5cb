/*
 * Fills in each given ProcessInfo's icon from its package name, changing the passed objects in
 * place, and returns them in a new mutable list.
 */
package code.jobs.task.manager

import code.data.ProcessInfo
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.FileTools
import java.util.concurrent.Executor

class GetAppsIconTask(mainThread: MainThread, executor: Executor) :
    BaseTask<List<ProcessInfo>, List<ProcessInfo>>(mainThread, executor) {

    override fun buildObservable(params: List<ProcessInfo>): List<ProcessInfo> {
        return loadIcons(params)
    }

    private val tag = GetAppsIconTask::class.java.simpleName

    fun loadIcons(params: List<ProcessInfo>): List<ProcessInfo> {
        for (mInfo in params) {
            mInfo.icon = (
                FileTools.getApkIconByPackage(mInfo.appPackage)
            )
        }
        // The new list holds the same objects, so the caller's original list also sees the icons.
        return params.toMutableList()
    }

}
