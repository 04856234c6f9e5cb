/*
 * Uploads local files and folders into a Dropbox folder. upload unpacks the client, target path
 * and selected items and passes them to uploadItems. uploadItems uploads plain files one by one;
 * for a folder item it creates a matching remote folder and recurses into that folder's files. The
 * result is true only when every item and nested file went up, and errors are logged and reported
 * as false, never thrown.
 */
package code.jobs.task.manager.dropbox

import code.data.FileItem
import code.jobs.other.cloud.dropBox.DropBoxHelper
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.WriteMode
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.Executor

class DropBoxUploadTask(mainThread: MainThread, executor: Executor) :
        BaseTask<Pair<DbxClientV2, Pair<String, List<FileItem>>>, Boolean>(mainThread, executor) {

    private val logTag = DropBoxUploadTask::class.java.simpleName

    override fun buildObservable(params: Pair<DbxClientV2, Pair<String, List<FileItem>>>): Boolean {
        return upload(params)
    }

    fun upload(params: Pair<DbxClientV2, Pair<String, List<FileItem>>>): Boolean {
        try {
            val dropBoxProcessClient = params.first
            val newPathRequested = params.second.first
            val selectedItems = params.second.second

            return uploadItems(dropBoxProcessClient, newPathRequested, selectedItems)
        } catch (e: Throwable) {
            Tools.logE(logTag, "error DropBoxUploadTask", e)
        }
        return false
    }

    private fun uploadItems(dropBoxProcessClient: DbxClientV2, newPathRequested: String, selectedItems: List<FileItem>): Boolean {
        try {
            var isUpload = true

            for (item in selectedItems) {
                // type 3 is a directory: its files go into a folder of the same name
                val isItemUploaded = if (item.type == 3) {
                    val newPath = "$newPathRequested/${item.name}"
                    // If the remote folder cannot be created, the folder's contents are skipped
                    // and the item counts as failed.
                    if (DropBoxHelper.createFolder(dropBoxProcessClient, newPath)) {
                        val uploadItems = FileTools.getAllFilesFromDirPath(item.path)
                        uploadItems(dropBoxProcessClient, newPath, uploadItems)
                    } else false
                } else {
                    uploadFile(dropBoxProcessClient, newPathRequested, item)
                }
                // The item is evaluated before the running flag, so a failure does not stop later
                // items from being uploaded, yet one failure anywhere still makes the whole result
                // false.
                isUpload = isItemUploaded && isUpload
            }

            return isUpload
        } catch (e: Throwable) {
            Tools.logE(logTag, "error upload", e)
        }
        return false
    }

    @Suppress("SameParameterValue")
    private fun uploadFile(dropBoxProcessClient: DbxClientV2, newPathRequested: String, file: FileItem): Boolean {
        try {
            val localFile = File(file.path)
            // Only the local file name is kept, so /sdcard/a/b.jpg sent to /Backup lands at
            // /Backup/b.jpg.
            val path = "$newPathRequested/${localFile.name}"
            FileInputStream(localFile).use {
                // OVERWRITE mode replaces any remote file already at that path, and use closes the
                // local stream even when the upload throws.
                dropBoxProcessClient.files().uploadBuilder(path)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(it)
            }
            return true
        } catch (e: Throwable) {
            Tools.logE(logTag, "error uploadFile", e)
        }
        return false
    }
}
