/*
 * Copies or moves a list of files and folders into a target path, choosing what to do about name
 * clashes from a map of per-path conflict choices. process first sizes up the work, then passes
 * each item to copyItem, which recurses through copyDirectory and ends in copyFile for each
 * regular file. Sources whose copy was verified are collected in processedItems; for any action
 * other than COPY they are deleted at the end, and copyFile also deletes each file source as soon
 * as its copy is verified. setActivity and setConflictResolutions must be called before the task
 * runs, because every file operation goes through the activity.
 */
package code.jobs.task.manager

import android.content.ContentValues
import android.provider.MediaStore
import android.support.v4.provider.DocumentFile
import code.data.FileActionType
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Res
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.simplemobiletools.commons.extensions.baseConfig
import com.simplemobiletools.commons.extensions.getDocumentFile
import com.simplemobiletools.commons.extensions.getFileUri
import com.simplemobiletools.commons.extensions.getIntValue
import com.simplemobiletools.commons.extensions.getLongValue
import com.simplemobiletools.commons.extensions.getSomeDocumentFile
import com.simplemobiletools.commons.extensions.getFilenameFromPath
import com.simplemobiletools.commons.extensions.getMimeType
import com.simplemobiletools.commons.extensions.isMediaFile
import com.simplemobiletools.commons.extensions.needsStupidWritePermissions
import com.simplemobiletools.commons.extensions.scanPathRecursively
import com.simplemobiletools.commons.extensions.toFileDirItem
import com.simplemobiletools.commons.helpers.CONFLICT_KEEP_BOTH
import com.simplemobiletools.commons.helpers.CONFLICT_OVERWRITE
import com.simplemobiletools.commons.helpers.CONFLICT_SKIP
import com.simplemobiletools.commons.helpers.getConflictResolution
import com.simplemobiletools.commons.models.FileDirItem
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Executor
import vom.cleanfm.R

class CopyMoveTask(mainThread: MainThread, executor: Executor) :
    BaseTask<Pair<ArrayList<FileDirItem>, String>, Boolean>(mainThread, executor) {

    override fun buildObservable(params: Pair<ArrayList<FileDirItem>, String>): Boolean {
        // The result is true only when every top-level item was handled without an exception
        // escaping.
        return process(params)
    }

    /**
     * Number of top-level items to handle; it starts at the list size and drops by one for each
     * skipped conflict.
     */
    private var totalCount = 0
    /**
     * Running byte count of the copy. Skipped files, and files whose folder cannot be created,
     * also add their full size here.
     */
    private var bytesProcessed = 0L
    /**
     * Sum of top-level item sizes divided by 1000 with integer division, leaving out items that
     * will be skipped; e.g. sizes 2500 and 999 give 2 + 0 = 2.
     */
    private var totalSizeSeconds = 0
    private var startTimeSeconds = 0
    private var includeHidden = false
    private var skipNonMedia = false
    private var actionType = FileActionType.COPY
    // Conflict resolution value meaning "keep both files"
    private val KEEP_BOTH = CONFLICT_KEEP_BOTH
    /**
     * Maps destination paths to a conflict choice; while this is null, process returns false at
     * once.
     */
    private var conflictResolutions: LinkedHashMap<String, Int>? = null
    private lateinit var activity: FileWorkActivity
    private val tag = CopyMoveTask::class.java.simpleName

    /**
     * Sources whose copy was verified, in completion order. copyDirectory reads the last entry to
     * tell whether a child succeeded.
     */
    private var processedItems = ArrayList<FileDirItem>()
    /**
     * Cache of document handles per destination directory, filled only for paths that need the
     * special write permission.
     */
    private var documentFiles = LinkedHashMap<String, DocumentFile?>()

    private var items = ArrayList<FileDirItem>()
    private var basePath = ""

    private var currentName = ""

    fun setConflictResolutions(conflictResolutions: LinkedHashMap<String, Int>) {
        this.conflictResolutions = conflictResolutions
    }

    fun setActionType(actionType: FileActionType) {
        this.actionType = actionType
    }

    fun setActivity(activity: FileWorkActivity) {
        this.activity = activity
    }

    /**
     * An exception in any item stops the loop and returns false. Copies made before it stay in
     * place, and the final deletion of sources is skipped.
     */
    fun process(params: Pair<ArrayList<FileDirItem>, String>): Boolean {
        try {
            val resolutions = this.conflictResolutions ?: return false

            this.items = params.first
            this.basePath = params.second

            totalCount = items.size
            startTimeSeconds = (System.currentTimeMillis() / 1000).toInt()
            totalSizeSeconds = 0

            // Sum up the sizes of all items that will not be skipped
            for (current in items) {
                // Items arriving with size 0 get their size measured; for folders the result
                // depends on includeHidden.
                if (current.size == 0L) {
                    current.size = current.getProperSize(Res.context, includeHidden)
                }

                val newPath = "$basePath/${current.name}"
                val newFile = File(newPath)
                val isConflicting = newFile.exists()
                val resolution = getConflictResolution(resolutions, newPath)
                if (resolution == CONFLICT_SKIP && isConflicting) {
                    continue
                }

                totalSizeSeconds += (current.size / 1000).toInt()
            }

            items@ for (current in items) {
                try {
                    // For RENAME the second pair element is the full target path itself, not a
                    // folder to put the item into.
                    val newPath = if (actionType == FileActionType.RENAME) {
                        basePath
                    } else {
                        "$basePath/${current.name}"
                    }

                    var fileDirItem = FileDirItem(
                        newPath,
                        newPath.getFilenameFromPath(),
                        current.isDirectory
                    )
                    // Only an existing target triggers conflict handling; otherwise the item is
                    // copied straight to newPath.
                    if (File(newPath).exists()) {
                        when (getConflictResolution(resolutions, newPath)) {
                            CONFLICT_SKIP -> {
                                // A skipped item lowers totalCount and is never copied.
                                totalCount--
                                continue@items
                            }
                            CONFLICT_OVERWRITE -> {
                                val isDirectory = if (File(newPath).exists()) {
                                    File(newPath).isDirectory
                                } else {
                                    val file = activity.getSomeDocumentFile(newPath)!!
                                    file.isDirectory
                                }
                                // isDirectory is taken from what is on disk, so the existing
                                // target is deleted as the right kind of entry before the copy
                                // overwrites it.
                                fileDirItem.isDirectory = isDirectory
                                activity.deleteFile(fileDirItem, true)
                            }
                            KEEP_BOTH -> {
                                // The copy goes to the path returned by
                                // FileTools.getAlternativeFile instead of the taken one.
                                val newFile = FileTools.getAlternativeFile(File(fileDirItem.path))
                                val newFileDirItem = FileDirItem(
                                    newFile.path,
                                    newFile.name,
                                    newFile.isDirectory
                                )

                                fileDirItem = newFileDirItem
                            }
                        }
                    }

                    copyItem(current, fileDirItem)
                } catch (e: Exception) {
                    return false
                }
            }

            // For move and rename, every verified source is deleted through the activity,
            // including folders whose every child was copied.
            if (FileActionType.COPY != actionType) {
                activity.deleteFiles(processedItems, true) {}
            }

            return true
        } catch (e: Throwable) {
            Tools.logCrash(tag, "ERROR!!! process()", e)
            return false
        }

    }

    /**
     * Dispatches on the source, not the destination: folders recurse and files are streamed.
     */
    private fun copyItem(source: FileDirItem, destination: FileDirItem) {
        if (source.isDirectory) {
            copyDirectory(source, destination.path)
        } else {
            copyFile(source, destination)
        }
    }

    /**
     * Creates the target folder and copies each child that is not already there. The folder itself
     * is added to processedItems only when every child was copied. A child that already exists at
     * the target, or one whose copy did not end up last in processedItems, marks the folder
     * incomplete, so a move does not delete it.
     */
    private fun copyDirectory(source: FileDirItem, newPath: String) {
        if (activity.createDirectory(newPath)) {
            val sourcePath = source.path
            var allCopied = true
            File(sourcePath).list().forEach {
                val oldPath = "$newPath/$it"
                if (!File(oldPath).exists()) {
                    val child = File(source.path, it)
                    val childItem = child.toFileDirItem(activity.applicationContext)
                    copyItem(
                        childItem, FileDirItem(
                            oldPath,
                            oldPath.getFilenameFromPath(),
                            child.isDirectory
                        )
                    )
                    // Identity check: on success, copyFile or a nested copyDirectory adds exactly
                    // this child object last, so any other last element means the child failed or
                    // was skipped.
                    if (processedItems.lastOrNull() !== childItem) {
                        allCopied = false
                    }
                } else {
                    allCopied = false
                }
            }
            if (allCopied) {
                processedItems.add(source)
            }
        } else {
            // When the folder cannot be created, nothing inside it is copied and the source is
            // never marked processed.
            Tools.showToast(Res.getString(R.string.text_could_not_create_folder, newPath))
        }
    }

    private fun copyFile(source: FileDirItem, destination: FileDirItem) {
        // With skipNonMedia set, non-media files are counted as done without being copied.
        if (skipNonMedia && !source.path.isMediaFile()) {
            bytesProcessed += source.size
            return
        }

        val directory = destination.parentPath
        if (!activity.createDirectory(directory)) {
            val error = Res.getString(R.string.text_could_not_create_folder, directory)
            Tools.showToast(error)
            bytesProcessed += source.size
            return
        }

        currentName = source.name

        var inputStream: InputStream? = null
        var out: OutputStream? = null
        try {
            // The document handle for a directory is fetched once, when the destination needs it,
            // and reused for later files there. Otherwise null is passed to openOutputStream.
            if (!documentFiles.containsKey(directory)) {
                if (activity.needsStupidWritePermissions(destination.path)) {
                    documentFiles[directory] = activity.getDocumentFile(directory)
                }
            }

            val mimeType = source.path.getMimeType()
            out = activity.openOutputStream(destination.path, mimeType, documentFiles[directory])
            inputStream = activity.openInputStream(source.path)

            // 8 KiB buffer; read returns -1 at end of stream, which ends the loop.
            val buf = ByteArray(1024 * 8)
            var bytesCopied = 0L
            var len = inputStream.read(buf)

            while (true) {
                if (len < 0) {
                    break
                }

                out!!.write(buf, 0, len)
                bytesCopied += len.toLong()
                bytesProcessed += len.toLong()
                len = inputStream.read(buf)
            }

            // Success needs the copied byte count to equal the recorded size and the destination
            // to exist. For example, a 10000-byte source that stops after 8192 bytes is not marked
            // processed, scanned or deleted.
            if (source.size == bytesCopied) {
                val newFile = File(destination.path)
                if (newFile.exists()) {
                    processedItems.add(source)
                    if (activity.baseConfig.keepLastModified) {
                        val oldPath = source.path
                        val newPath = destination.path
                        copyMediaTimestamps(oldPath, newPath)
                    }

                    activity.scanPathRecursively(destination.path)
                    // For non-COPY actions the source file is removed right away through
                    // deleteFile.
                    if (FileActionType.COPY != actionType && File(source.path).exists()) {
                        deleteFile(source.path)
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so process keeps going; the failed file simply
            // stays out of processedItems.
            Tools.logE(tag, "copyFile:", e)
        } finally {
            // Both streams are closed even after a failure.
            inputStream?.close()
            out?.close()
        }
    }

    /**
     * Deletes one file by removing its media-provider row matched on the _data column. Returns
     * true only if exactly one row was deleted, and false for directories or on any exception.
     */
    fun deleteFile(path: String): Boolean {
        if (File(path).isDirectory) {
            return false
        }

        return try {
            activity.contentResolver.delete(
                activity.getFileUri(path),
                "_data = ?",
                arrayOf(path)
            ) == 1
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Copies DATE_TAKEN and DATE_MODIFIED from the provider row for the source path onto the row
     * for the destination path. If the source has no row nothing changes, and if the destination
     * has none the update matches no rows.
     */
    private fun copyMediaTimestamps(source: String, destination: String) {
        val projection = arrayOf(
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED
        )

        val uri = MediaStore.Files.getContentUri("external")
        val selection = "${MediaStore.MediaColumns.DATA} = ?"
        var selectionArgs = arrayOf(source)

        activity.applicationContext.contentResolver.query(
            uri,
            projection,
            selection,
            selectionArgs,
            null
        )
            ?.use {
                if (it.moveToFirst()) {
                    val dateTaken = it.getLongValue(MediaStore.Images.Media.DATE_TAKEN)
                    val dateModified = it.getIntValue(MediaStore.Images.Media.DATE_MODIFIED)

                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DATE_TAKEN, dateTaken)
                        put(MediaStore.Images.Media.DATE_MODIFIED, dateModified)
                    }

                    // The same selection is reused; only its argument switches to the destination.
                    selectionArgs = arrayOf(destination)
                    activity.applicationContext?.contentResolver?.update(
                        uri,
                        values,
                        selection,
                        selectionArgs
                    )
                }
            }
    }
}
