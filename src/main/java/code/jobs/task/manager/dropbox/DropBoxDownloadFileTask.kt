/*
 * Downloads Dropbox files and folders into a local target directory. downloadFiles unpacks the
 * client, the optional CloudActionHelper, the items and the target, then downloadFromCloud walks
 * the items. Directories are recreated locally through the helper and their listing is downloaded
 * recursively. Other items go through downloadFile, which writes to a plain FileOutputStream or,
 * on an SD card, to a stream from StorageTools. The result is true only if every item, at every
 * depth, downloaded without error.
 */
package code.jobs.task.manager.dropbox

import android.support.v4.provider.DocumentFile

import code.SuperCleanerApp
import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.dropBox.DropBoxHelper
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.Metadata
import com.simplemobiletools.commons.extensions.getDocumentFile
import com.simplemobiletools.commons.extensions.getFilenameFromPath
import com.simplemobiletools.commons.extensions.getMimeType
import com.simplemobiletools.commons.extensions.getParentPath
import com.simplemobiletools.commons.extensions.needsStupidWritePermissions
import com.simplemobiletools.commons.models.FileDirItem

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.LinkedHashMap
import java.util.concurrent.Executor

class DropBoxDownloadFileTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<Pair<DbxClientV2, CloudActionHelper?>, Pair<List<FileItem>, String>>, Boolean>(mainThread, executor) {

    private val tag = DropBoxDownloadFileTask::class.java.simpleName

    override fun buildObservable(src: Pair<Pair<DbxClientV2, CloudActionHelper?>, Pair<List<FileItem>, String>>): Boolean {
        return downloadFiles(src)
    }

    fun downloadFiles(param: Pair<Pair<DbxClientV2, CloudActionHelper?>, Pair<List<FileItem>, String>>): Boolean {
        try {
            val dbxClient = param.first.first
            val helper = param.first.second

            val target = param.second.second

            return downloadFromCloud(dbxClient, param.second.first, target, helper)
        } catch (throwable: Throwable) {
            Tools.logE(tag, "error: DropBoxDownloadFileTask", throwable)
            return false
        }
    }

    private fun downloadFromCloud(
            dbxClient : DbxClientV2,
            list : List<FileItem>,
            target : String,
            helper: CloudActionHelper?
    ): Boolean {
        var result = true
        list.forEach {
            try {
                // The local name comes from Tools.getDownloadingFileName, given the item name and
                // the target directory, and path joins the two with a slash. This path is the
                // local directory for folders and the destination file for everything else.
                val finalFile = Tools.getDownloadingFileName(
                        fileName = it.name,
                        path = target)
                val path = "$target/$finalFile"
                val cloudPath = DropBoxHelper.getPath(it.cloudData)
                // type 3 marks a directory in the cloud
                val isDownloaded = when(it.type) {
                    // For a directory, a null helper makes this branch yield false, with nothing
                    // created or downloaded. Child items are built from the folder listing, and
                    // their cloudData is a fixed prefix plus the lower-case Dropbox path, which is
                    // passed to DropBoxHelper.getPath on the recursive call. The result of the
                    // recursion becomes this item's result.
                    3 -> {
                        helper?.let { cloudActionHelper ->
                            cloudActionHelper.createDirectoryOnDevice(path, false)

                            val metadata = DropBoxHelper.listFolder(dbxClient, cloudPath)

                            val files = ArrayList<FileItem>()
                            metadata.forEach { currentMetadata: Metadata ->
                                val item = FileItem(
                                        path = currentMetadata.pathDisplay,
                                        type = DropBoxHelper.getFileType(currentMetadata, 3),
                                        name = currentMetadata.name,
                                        cloudData = "dropBoxRootDirectory/" + currentMetadata.pathLower
                                )

                                files.add(item)
                            }

                            //Navigating to new direction
                            downloadFromCloud(dbxClient, files, path, helper)
                        } ?: false
                    }
                    else -> downloadFile(dbxClient, cloudPath, path)
                }
                // isDownloaded is computed before the &&, so a failed item does not stop later
                // items from being downloaded; it only makes the final result false.
                result = result && isDownloaded
            } catch (throwable: Throwable) {
                Tools.logE(tag, "error: loadFromCloud", throwable)
                result = false
            }
        }
        return result
    }

    private fun downloadFile(dbxClient : DbxClientV2, fromPath : String, toPath: String): Boolean {
        try {
            val destinationFile = File(toPath)
            val outputStream : OutputStream? =
                    if (StorageTools.isOnSdCard(toPath)) {
                        //FileDirItem
                        // is need for saving files on a SD card
                        val createdFileDirItem =
                                FileDirItem(
                                        toPath.getParentPath(),
                                        fromPath.getFilenameFromPath())
                        val path = createdFileDirItem.path
                        val documentFiles = LinkedHashMap<String, DocumentFile?>()
                        // documentFiles is a new local map, so containsKey is false here. The
                        // document file is looked up only when needsStupidWritePermissions says
                        // so; otherwise parentFile is passed as null.
                        if (!documentFiles.containsKey(path)
                                && SuperCleanerApp.appContext.needsStupidWritePermissions(createdFileDirItem.path)) {
                            documentFiles[path] = SuperCleanerApp.appContext.getDocumentFile(path)
                        }

                        StorageTools.getFileOutputStreamSync(
                                path = toPath,
                                mimeType = toPath.getMimeType(),
                                parentFile = documentFiles[path]
                        )
                    } else {
                        FileOutputStream(destinationFile)
                    }

            // use closes the stream after the download, including when download throws; any
            // failure is logged and reported as false.
            outputStream.use {
                dbxClient.files().download(fromPath).download(it)
            }

            return true
        } catch (throwable: Throwable){
            Tools.logE(tag, "error downloadFile", throwable)
            return false
        }
    }

}
