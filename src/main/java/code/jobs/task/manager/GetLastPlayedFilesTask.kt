/*
 * Builds the list of recently acted-on files of one FileType from the entries saved in
 * Preferences, newest first. Each saved path becomes a FileItem whose type comes from FileTools,
 * wrapped in FileItemWrapper and then FileItemInfo. The returned list keeps the sorted order.
 */
package code.jobs.task.manager

import code.data.FileItem
import code.data.FileType
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Preferences
import code.utils.tools.FileTools

import java.io.File
import java.util.concurrent.Executor

class GetLastPlayedFilesTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<FileType, List<FileItemInfo>>(mainThread, executor) {

    private val tag = GetLastPlayedFilesTask::class.java.simpleName

    override fun buildObservable(src: FileType): List<FileItemInfo> {
        return findLastPlayedFiles(src as FileType)
    }

    fun findLastPlayedFiles(type: FileType) : List<FileItemInfo> {
        // Null entries are dropped before sorting, and sortedByDescending on date puts an entry
        // dated 200 ahead of one dated 100.
        val lst = Preferences.getActionSaveData(type).filterNotNull().sortedByDescending { it.date }

        val items = ArrayList<FileItemInfo>()
        for (item in lst) {
            val file = File(item.path)
            val curLoc = file.absolutePath

            val fileItem = FileItem(
                    curLoc,
                    FileTools.getFileType(file),
                    file.absolutePath,
                    file.name
            )
            val curFileItem = FileItemWrapper(fileItem)

            items.add(FileItemInfo(curFileItem))
        }
        return items
    }

}
