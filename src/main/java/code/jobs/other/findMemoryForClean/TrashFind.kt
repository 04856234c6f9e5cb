/*
 * Collects per-app junk for a cleaning screen. collectTrash takes the given folders, or the
 * children of the shared Android/data folder when none are given, and passes each subfolder's
 * absolute path to the subclass's findTrashPaths. Each path found is sized and filed under a
 * ProcessInfo keyed by the app name resolved from the folder name, so one app's several trash
 * folders become one entry whose sizes add up. Res.context must be set before collectTrash runs,
 * since the package manager comes from it.
 */
package code.jobs.other.findMemoryForClean

import android.os.Environment
import code.data.ProcessInfo
import code.utils.Res
import code.utils.tools.FileTools
import code.utils.tools.Tools
import java.io.File

/**
 * Find trash storage
 */
abstract class TrashFind {

//|======================================================================================================================
//| FIELDS
//|======================================================================================================================

    val logTag: String = TrashFind::class.java.simpleName

//|======================================================================================================================
//| ABSTRACT METHODS
//|======================================================================================================================

    /**
     * Найти пути к мусору в папке приложения
     */
    abstract fun findTrashPaths(filePath: String): List<String>?

//|======================================================================================================================
//| PUBLIC METHODS
//|======================================================================================================================

    /**
     * Собрать мусор
     */
    fun collectTrash(files: Array<File>?): List<ProcessInfo>
    {
        Tools.log(logTag, "startClean")

        // A null array and an empty array both fall back to the default folder list, so a caller
        // cannot ask for an empty scan.
        val fileManager: Array<File>? = if (files.isNullOrEmpty()) listDefaultDirs() else files

        // Null here means Android/data is absent or could not be listed, and the result is then an
        // empty list.
        return if (fileManager != null) buildProcessInfos(fileManager) else listOf()
    }

//|======================================================================================================================
//| PRIVATE METHODS
//|======================================================================================================================

    private fun buildProcessInfos(files: Array<File>): List<ProcessInfo>
    {
        val pm = Res.context.packageManager

        val results = mutableListOf<ProcessInfo>()

        // Plain files are skipped; only folders are treated as app folders, and each folder's name
        // is read as a package.
        files.forEach { file ->

            if (file.isDirectory)
            {
                // A null result from the subclass is treated like an empty one.
                findTrashPaths(file.absolutePath)?.forEach { path ->

                    val fileForResultsFindNeedFiles = File(path)

                    val directorySize = FileTools.calculateDirectorySize(fileForResultsFindNeedFiles)

                    val appName = FileTools.getApkName(pm, file.name)

                    // Entries are grouped by resolved app name, not by package, so two folders
                    // that resolve to the same name share one entry. Example: paths of 10 and 5
                    // bytes for one app give a single entry of size 15 that holds both paths.
                    val realResult = results.firstOrNull { it.appName == appName }

                    if (realResult == null)
                    {
                        results.add(ProcessInfo(
                                appName = appName,
                                appPackage = file.name,
                                size = directorySize,
                                pathList = arrayListOf(path)
                        ))
                    }
                    else
                    {
                        realResult.pathList.add(path)
                        realResult.size += directorySize
                    }
                }
            }
        }

        return results
    }

    private fun listDefaultDirs(): Array<File>?
    {
        val file = File(getAndroidDataPath())

        return if (file.exists()) file.listFiles() else null
    }

    //|======================================================================================================================
//| INNER METHODS
//|======================================================================================================================

    private fun getAndroidDataPath(): String
    {
        return Environment.getExternalStorageDirectory().path + "/Android/data"
    }
}
