/*
 * Turns each entry of Res.installedApps into a FileItemInfo holding the app's source path, label,
 * icon, package name and data directory.
 */
package code.jobs.task.manager

import code.data.FileItem
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.Tools
import java.util.concurrent.Executor

class GetAppsTask(mainThread: MainThread, executor: Executor) :
    BaseTask<String, List<FileItemInfo>>(mainThread, executor) {

    override fun buildObservable(params: String): List<FileItemInfo> {
        return loadApps(params)
    }

    private val tag = GetAppsTask::class.java.simpleName

    fun loadApps(params: String): List<FileItemInfo> {
        val resultList: ArrayList<FileItemInfo> = arrayListOf()
        try {
            for (info in Res.installedApps) {
                // Label and icon are loaded through Res.packageManager, and a null data directory
                // becomes an empty string.
                val mInfo = FileItemWrapper(
                    FileItem(
                        path = info.sourceDir,
                        type = 4,
                        name = info.loadLabel(Res.packageManager).toString(),
                        preview = info.loadIcon(Res.packageManager),
                        appPackage = info.packageName,
                        dataDir = info.dataDir ?: ""
                    )
                )
                resultList.add(FileItemInfo(mInfo))
            }
        } catch (e: Throwable) {
            // Any failure ends the loop but still returns the apps collected up to that point.
            Tools.logE(tag, "GetAppsTask", e)
        }
        return resultList
    }
}
