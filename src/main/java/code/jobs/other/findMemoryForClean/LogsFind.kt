package code.jobs.other.findMemoryForClean

import code.utils.tools.Tools
import java.io.File

/**
 * Find logs file in folder app
 */
class LogsFind : TrashFind() {

    /**
     * Найти папки с логами и вернуть их в формате списка
     */
    override fun findTrashPaths(filePath: String): List<String>?
    {
        val filterFile = File(filePath)

        // The search starts at the app folder's children: the folder's own name (its package) is no log folder.
        return if (filterFile.isDirectory) filterFile.listFiles()?.flatMap { findLogsRecursive(it).orEmpty() }
        else emptyList()
    }

    /**
     * Depth-first search that collects the highest matching log folders under the given directory.
     */
    private fun findLogsRecursive(directory: File): MutableList<String>?
    {
        return try
        {
            // A matching folder is taken whole and not descended into. Any path containing
            // "cache", in any case, is never matched here.
            if (directory.isDirectory
                    && directory.name.contains("log", true)
                    && !directory.path.contains("cache", true)
            )
                mutableListOf<String>().apply { add(directory.absolutePath) }
            else
            {
                // listFiles() returns null for plain files and unreadable folders, so those add
                // nothing.
                val files = directory.listFiles()
                val result = mutableListOf<String>()

                files?.forEach {

                    val nestedResult = findLogsRecursive(it)

                    if (nestedResult?.isNotEmpty() == true)
                        result.addAll(nestedResult)
                }

                result
            }
        }
        catch (e: Throwable)
        {
            // A failure drops only this branch; sibling folders are still searched.
            Tools.logE(logTag, "findRecursive()", e)
            mutableListOf()
        }
    }
}
