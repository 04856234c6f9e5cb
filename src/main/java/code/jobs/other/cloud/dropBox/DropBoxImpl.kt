/*
 * Connects the app's generic cloud interface to Dropbox by keeping an auth session and a v2 client
 * built from a stored access token, and handing each operation to one injected task object
 * together with the client and a result callback. When a listing is asked for with no client, it
 * marks the load as pending and starts OAuth2; later calls to attachView finish the
 * authentication, build the client and replay the pending listing. Move and copy pick a route by
 * checking whether the destination and the first item carry the Dropbox root prefix; moves between
 * the device and the cloud chain a transfer with a delete of the originals. Listing turns Dropbox
 * metadata into file items, then fetches thumbnails for items of type 1, patches their wrappers
 * and asks the view to refresh.
 */
package code.jobs.other.cloud.dropBox

import android.content.Context

import code.data.FileItem
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.jobs.other.cloud.Cloud
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudView
import code.jobs.task.manager.dropbox.DropBoxCopyTask
import code.jobs.task.manager.dropbox.DropBoxCreateFolderTask
import code.jobs.task.manager.dropbox.DropBoxDeleteTask
import code.jobs.task.manager.dropbox.DropBoxDownloadFileTask
import code.jobs.task.manager.dropbox.DropBoxGetSharingLink
import code.jobs.task.manager.dropbox.DropBoxGetThumbnailTask
import code.jobs.task.manager.dropbox.DropBoxLoadFilesTask
import code.jobs.task.manager.dropbox.DropBoxMoveTask
import code.jobs.task.manager.dropbox.DropBoxUploadTask
import code.utils.Preferences
import code.utils.tools.Tools

import com.dropbox.client2.DropboxAPI
import com.dropbox.client2.android.AndroidAuthSession
import com.dropbox.client2.session.AppKeyPair
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.google.android.gms.common.util.IOUtils

import io.reactivex.functions.Consumer

import java.io.InputStream

/**
 * Every operation except listFiles needs a non-null client and reports failure, or does nothing,
 * when there is none; results go back through the CloudCallBack, CloudActionHelper or the stored
 * CloudView.
 */
class DropBoxImpl(
        private val context: Context,
        private val loadFilesTask: DropBoxLoadFilesTask,
        private val deleteTask: DropBoxDeleteTask,
        private val moveTask: DropBoxMoveTask,
        private val copyTask: DropBoxCopyTask,
        private val sharingTask: DropBoxGetSharingLink,
        private val downLoadTask: DropBoxDownloadFileTask,
        private val uploadTask: DropBoxUploadTask,
        private val createFolderTask: DropBoxCreateFolderTask,
        private val getThumbnailTask: DropBoxGetThumbnailTask) : Cloud {

    /**
     * Log tag shared by every error path below.
     */
    private val tag = DropBoxImpl::class.java.simpleName

    /**
     * Holds the last non-null view given to attachView or listFiles; a null argument keeps the
     * previous one, and nothing here ever clears it.
     */
    private var view: CloudView? = null

    /**
     * Set when listFiles runs without a client; attachView clears it and lists the root of
     * folderType once authentication yields a token.
     */
    private var isLoadPending = false
    /**
     * startAuth sets both flags: the next attachView only clears authPending, and the one after it
     * sees authInProgress and finishes authentication exactly once.
     */
    private var authInProgress: Boolean = false
    private var authPending: Boolean = false
    private var client: DbxClientV2? = null
    private var accessToken = ""
    /**
     * Folder type remembered from the last listFiles that had to start auth, so the replayed root
     * listing uses the same type.
     */
    private var folderType: Int = 3

    private var dropboxApi: DropboxAPI<AndroidAuthSession>

    init {
        // A saved token lets the session and the client be built without a new sign-in; with an
        // empty token the session starts unauthenticated.
        accessToken = Preferences.getDropBoxToken()
        val appKeyPair = AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET")
        val session = if (accessToken.isNotEmpty()) {
            AndroidAuthSession(appKeyPair, accessToken)
        } else {
            AndroidAuthSession(appKeyPair)
        }
        dropboxApi = DropboxAPI(session)
        // Called here so a saved token gives a ready client before any operation runs.
        connect()
    }

    private fun connect() {
        // With an empty token the client stays null, which sends listFiles into authentication and
        // makes the other operations fail.
        if (accessToken.isNotEmpty()) {
            // Writing the token back here also stores a freshly obtained token after
            // authentication.
            Preferences.setDropBoxToken(accessToken)
            val requestConfig = DbxRequestConfig.newBuilder("dropbox/java-tutorial").build()
            client = stubs.dropboxserver.LocalDropboxHost.client(requestConfig, accessToken)
        }
    }

    private fun startAuth() {
        authInProgress = true
        authPending = true
        // Begins the Dropbox OAuth2 flow from the given context; the result is read in attachView
        // afterwards.
        dropboxApi.session?.startOAuth2Authentication(context)
    }

    override fun attachView(view: CloudView?) {
        view?.let {
            this.view = it
        }
        // The first call after starting authentication is skipped
        if (authPending) {
            authPending = false
        } else {
            // authInProgress is cleared before the success check, so a failed or cancelled sign-in
            // is not retried here; a later listFiles without a client starts a new one.
            if (authInProgress) {
                authInProgress = false
                val session = dropboxApi.session
                if (session != null && session.authenticationSuccessful()) {

                    authPending = false

                    try {
                        dropboxApi.session?.finishAuthentication()
                        // A missing token becomes an empty string, so connect leaves the client
                        // null and the user is shown a message.
                        accessToken = dropboxApi.session?.getOAuth2AccessToken() ?: ""

                        connect()

                        if (accessToken.isNotEmpty()) {
                            if (isLoadPending) {
                                isLoadPending = false
                                // Replays the listing that triggered authentication, using an
                                // empty path for the root and the saved folderType.
                                listFiles(FileItem("", folderType), null)
                            }
                        } else {
                            view?.showMessage(null)
                        }
                    } catch (e: Throwable) {
                        Tools.logCrash(tag, "!ERROR onResume()", e)
                        view?.showMessage(null)
                    }

                } else {
                    // Authentication did not succeed, so the view shows loading and no client is
                    // built.
                    view?.showLoading()
                }
            }
        }
    }

    override fun listFiles(folderItem: FileItem, view: CloudView?) {
        view?.let {
            this.view = it
        }
        client?.let {
            // let returns readFiles's Unit, which is never null, so the elvis block runs only
            // when there is no client.
            readFiles(it, folderItem.path, folderItem.type)
        } ?: {
            // The flags are set before startAuth so the following attachView calls can find them.
            isLoadPending = true
            folderType = folderItem.type
            startAuth()
        }.invoke()

    }

    override fun renameFile(fileItem: FileItem, newName: String, cloudActionHelper: CloudActionHelper) {
        try {
            client?.let { client ->
                val oldPath = fileItem.path
                // The new path keeps the parent part of the old one: oldPath "/docs/a.txt", name
                // "a.txt", newName "b.txt" gives "/docs/" + "b.txt" = "/docs/b.txt"; this relies
                // on the path ending with the item's name.
                val newPath = oldPath.dropLast(fileItem.name.length) + newName
                // The move task takes parallel lists of sources and targets; a rename is a
                // one-item move, and a null result counts as failure.
                moveTask.execute(Pair(client, Pair(listOf(oldPath), listOf(newPath))), Consumer { isSuccess ->
                    cloudActionHelper.setBusy(isSuccess ?: false)
                })
            } ?: cloudActionHelper.setBusy(false)
        } catch (e: Throwable) {
            cloudActionHelper.setBusy(false)
            Tools.logE(tag, "error rename", e)
        }
    }

    override fun deleteFiles(deleteList: List<FileItem>, callBack: CloudCallBack) {
        try {
            client?.let {
                // Delete paths come from each item's cloudData, not from its display path.
                val paths = deleteList.map { DropBoxHelper.getPath(it.cloudData) }
                deleteTask.execute(Pair(it, paths), Consumer { success ->
                    if (success) {
                        // On success the callback receives the whole input list as deleted; on
                        // failure it gets onCompleted with no message.
                        callBack.onFilesLoaded(deleteList)
                    } else {
                        callBack.onCompleted(null)
                    }
                })
            } ?: callBack.onCompleted(null)
        } catch (e: Throwable) {
            Tools.logE(tag, "error delete", e)
            callBack.onCompleted(null)
        }

    }

    override fun moveFiles(moveList: List<FileItem>,
                           newPlace: String,
                           cloudActionHelper: CloudActionHelper) {

        if (moveList.isNotEmpty()) {

            // readFiles builds every cloud item's cloudData as "dropBoxRootDirectory/" plus its
            // lower-case path, which is what this prefix test matches; only the first item is
            // checked, so the whole list follows its origin.
            val isDestCloud = newPlace.startsWith("dropBoxRootDirectory")
            val isFromCloud = moveList[0].cloudData.startsWith("dropBoxRootDirectory")

            // When neither the destination nor the first item has the prefix, no branch runs and
            // setBusy is not called.
            if (isDestCloud && isFromCloud) {
                moveWithinCloud(moveList, newPlace, cloudActionHelper)
            } else if (!isDestCloud && isFromCloud) {
                moveFromCloudToDevice(moveList, newPlace, cloudActionHelper)
            } else if (isDestCloud && !isFromCloud) {
                moveFromDeviceToCloud(moveList, newPlace, cloudActionHelper)
            }
        } else {
            cloudActionHelper.setBusy(false)
        }
    }

    override fun copyFiles(copyList: List<FileItem>, newPlace: String, cloudActionHelper: CloudActionHelper) {

        if (copyList.isNotEmpty()) {

            // Same routing as moveFiles, including that the first item decides the origin and that
            // no branch runs when neither side is in the cloud.
            val isDestCloud = newPlace.startsWith("dropBoxRootDirectory")
            val isFromCloud = copyList[0].cloudData.startsWith("dropBoxRootDirectory")

            when {
                isDestCloud && isFromCloud -> copyWithinCloud(copyList, newPlace, cloudActionHelper)
                !isDestCloud && isFromCloud -> copyFromCloudToDevice(copyList, newPlace, cloudActionHelper)
                isDestCloud && !isFromCloud -> copyFromDeviceToCloud(copyList, newPlace, cloudActionHelper)
            }
        } else {
            cloudActionHelper.setBusy(false)
        }
    }

    override fun sendFiles(filesToSend: List<FileItem>, cloudActionHelper: CloudActionHelper) {
        val list = ArrayList<Pair<String, String>>()
        // Sharing links come back in the same order as these paths, and each link is paired with
        // the file name at the same position.
        val paths = filesToSend.map { DropBoxHelper.getPath(it.cloudData) }
        client?.let {
            sharingTask.execute(Pair(it, paths), Consumer { linkList ->
                linkList.forEachIndexed { index, s ->
                    list.add(Pair(filesToSend[index].name, s))
                }
                cloudActionHelper.showCloudFiles(list)
            })
        }
    }

    override fun createFolder(name: String, cloudData: String, cloudActionHelper: CloudActionHelper?) {
        client?.let { cl ->
            try {
                // The new folder's path is the converted parent path plus "/" and the name; a
                // missing client or an exception reports failure for that name.
                val path = DropBoxHelper.getPath(cloudData) + "/" + name
                createFolderTask.execute(Pair(cl, path), Consumer { isSuccess ->
                    cloudActionHelper?.showStatus(isSuccess, name)
                })
            } catch (e: Throwable) {
                Tools.logE(tag, "error createFolder", e)
                cloudActionHelper?.showStatus(false, name)
            }
        } ?: cloudActionHelper?.showStatus(false, name)
    }

    override fun download(loadList: List<FileItem>, loadTo: String, callBack: CloudCallBack, helper: CloudActionHelper?) {
        try {
            client?.let {
                // Local target names are worked out before the download starts; after success the
                // same list is used by index to rebuild each item, e.g. "/sdcard/Download/a.txt"
                // gives the name "a.txt" by removing "/sdcard/Download/".
                val paths = loadList.map { loadTo + "/" + Tools.getDownloadingFileName(it.name, loadTo) }
                // The task receives the client and helper as one pair and the items and local
                // folder as the other.
                downLoadTask.execute(Pair(Pair(it, helper), Pair(loadList, loadTo)), Consumer { isCopySuccess ->
                    if (isCopySuccess) {
                        val list = ArrayList<FileItem>()
                        loadList.forEachIndexed { index, fileItem ->
                            val requiredPath = paths[index]
                            val name = requiredPath.replace(loadTo + "/", "")
                            // The callback gets copies of the items carrying their new local name
                            // and path, not the cloud originals.
                            val updatedItem = Tools.copyFileItemWith(fileItem, name, requiredPath)
                            list.add(updatedItem)
                        }
                        callBack.onFilesLoaded(list)
                    } else {
                        callBack.onCompleted(null)
                    }
                })
            }
        } catch (e: Throwable) {
            Tools.logE(tag, "error download", e)
            callBack.onCompleted(null)
        }
    }

    override fun uploadFiles(loadList: List<FileItem>, loadTo: String, callBack: CloudCallBack) {
        try {
            uploadToCloud(loadList, loadTo, callBack)
        } catch (e: Throwable) {
            Tools.logE(tag, "error upload", e)
            callBack.onCompleted(null)
        }
    }

    private fun uploadToCloud(files: List<FileItem>, destination: String, callBack: CloudCallBack) {

        client?.let {
            // The destination is converted with DropBoxHelper before upload.
            val path = DropBoxHelper.getPath(destination)

            uploadTask.execute(Pair(it, Pair(path, files)), Consumer { successFiles ->
                if (successFiles) {
                    // The task reports one overall result, so on success the callback receives the
                    // full input list.
                    callBack.onFilesLoaded(files)
                } else {
                    callBack.onCompleted(null)
                }
            })
        } ?: callBack.onCompleted(null)
    }

    private fun moveFromCloudToDevice(list: List<FileItem>, destination: String, helper: CloudActionHelper) {
        try {
            client?.let { cl ->
                download(list, destination, object : CloudCallBack {
                    override fun onFilesLoaded(successList: List<FileItem>) {
                        // Only after the download succeeds are the cloud originals deleted, using
                        // every input item's cloudData; busy state then follows the delete result.
                        val paths = list.map { DropBoxHelper.getPath(it.cloudData) }
                        deleteTask.execute(Pair(cl, paths), Consumer { isSuccess ->
                            helper.setBusy(isSuccess)
                        })
                    }

                    override fun onCompleted(message: String?) {
                        // A failed download leaves the cloud files in place.
                        helper.setBusy(false)
                    }
                }, helper)
            }
        } catch (e: Throwable) {
            Tools.logE(tag, "error moveFromCloudToDevice", e)
            helper.setBusy(false)
        }
    }

    private fun moveFromDeviceToCloud(list: List<FileItem>, destination: String, helper: CloudActionHelper) {
        try {
            uploadToCloud(list, destination, object : CloudCallBack {
                override fun onFilesLoaded(successList: List<FileItem>) {
                    // Local files are deleted only after the upload succeeds; a copy of the list
                    // is passed so the helper cannot change the caller's list.
                    helper.deleteOnDevice(ArrayList(list), object : CloudCallBack {
                        override fun onFilesLoaded(successList: List<FileItem>) {
                            // The move counts as done only when the helper reports every file as
                            // deleted; a partial delete reports failure.
                            if (successList.size == list.size) {
                                helper.setBusy(true)
                            } else {
                                helper.setBusy(false)
                            }
                        }

                        override fun onCompleted(message: String?) {
                            helper.setBusy(false)
                        }
                    })
                }

                override fun onCompleted(message: String?) {
                    helper.setBusy(false)
                }
            })
        } catch (e: Throwable) {
            Tools.logE(tag, "error moveFromDeviceToCloud", e)
            helper.setBusy(false)
        }
    }

    private fun moveWithinCloud(list: List<FileItem>, newPlace: String, helper: CloudActionHelper) {
        try {
            client?.let { cl ->
                val from = list.map { it.path }
                // Sources use each item's display path, and targets are the converted destination
                // plus "/" and the item's name, so names are kept.
                val to = list.map { DropBoxHelper.getPath(newPlace) + "/" + it.name }
                moveTask.execute(Pair(cl, Pair(from, to)), Consumer { helper.setBusy(it ?: false) })
            } ?: helper.setBusy(false)
        } catch (e: Throwable) {
            helper.setBusy(false)
            Tools.logE(tag, "error rename", e)
        }
    }

    private fun copyWithinCloud(list: List<FileItem>, newPlace: String, helper: CloudActionHelper) {
        try {
            client?.let { cl ->
                val from = list.map { it.path }
                // Same source and target mapping as moveWithinCloud, but handed to the copy task,
                // so the originals stay.
                val to = list.map { DropBoxHelper.getPath(newPlace) + "/" + it.name }
                copyTask.execute(Pair(cl, Pair(from, to)), Consumer { helper.setBusy(it ?: false) })
            } ?: helper.setBusy(false)
        } catch (e: Throwable) {
            helper.setBusy(false)
            Tools.logE(tag, "error copy", e)
        }
    }

    private fun copyFromCloudToDevice(list: List<FileItem>, destination: String, helper: CloudActionHelper) {
        try {
            download(list, destination, object : CloudCallBack {
                override fun onFilesLoaded(successList: List<FileItem>) {
                    // A copy needs no cleanup, so download success maps straight to setBusy(true).
                    helper.setBusy(true)
                }

                override fun onCompleted(message: String?) {
                    helper.setBusy(false)
                }
            }, helper)
        } catch (e: Throwable) {
            Tools.logE(tag, "error moveFromCloudToDevice", e)
            helper.setBusy(false)
        }
    }

    private fun copyFromDeviceToCloud(list: List<FileItem>, destination: String, helper: CloudActionHelper) {
        try {
            uploadToCloud(list, destination, object : CloudCallBack {
                override fun onFilesLoaded(successList: List<FileItem>) {
                    // Upload success maps straight to setBusy(true); the local files are left in
                    // place.
                    helper.setBusy(true)
                }

                override fun onCompleted(message: String?) {
                    helper.setBusy(false)
                }
            })
        } catch (e: Throwable) {
            Tools.logE(tag, "error copyFromDeviceToCloud", e)
            helper.setBusy(false)
        }
    }

    private fun readFiles(dropBoxClient: DbxClientV2, path: String, folderType: Int) {

        try {
            // The first Consumer receives the folder's metadata list, the second any error from
            // the task.
            loadFilesTask.execute(Pair(dropBoxClient, path), Consumer { metadataList ->
                val wrappers = ArrayList<FileItemWrapper>()
                val list = metadataList.map {
                    val size: Long
                    val dateLastChange: Long
                    // Only file metadata carries a size and a client-modified time; folders and
                    // other entries get 0 for both.
                    if (it is FileMetadata) {
                        size = it.size
                        dateLastChange = it.clientModified.time
                    } else {
                        size = 0
                        dateLastChange = 0
                    }
                    val file = FileItem(
                            path = it.pathDisplay,
                            type = DropBoxHelper.getFileType(it, folderType),
                            name = it.name,
                            cloudData = "dropBoxRootDirectory/" + it.pathLower,
                            fileSize = size,
                            dateLastChange = dateLastChange
                    )
                    val wrapper = FileItemWrapper(file)
                    // Items of type 1 are collected for thumbnails; the same wrapper object goes
                    // into wrappers and into the FileItemInfo shown in the list.
                    if (DropBoxHelper.getFileType(it, folderType) == 1) {
                        wrappers.add(wrapper)
                    }
                    FileItemInfo(wrapper)
                }
                // Thumbnails are requested for the collected wrappers, and the items are then
                // handed to the view.
                loadThumbnails(dropBoxClient, wrappers)
                view?.showItems(list)
            }, Consumer { throwable ->
                Tools.logCrash(tag, "!ERROR readFiles($path)", throwable)
                // On failure the view gets an empty list and the error text, so old items are not
                // left on screen.
                view?.showItems(ArrayList())
                view?.showMessage(throwable.message)
            })
        } catch (e: Throwable) {
            Tools.logCrash(tag, "!ERROR readFiles($path)", e)
            view?.showItems(ArrayList())
            view?.showMessage(e.message)
        }
    }

    private fun loadThumbnails(dropBoxClient: DbxClientV2, wrappers: ArrayList<FileItemWrapper>) {
        try {
            if (wrappers.isNotEmpty()) {
                // Thumbnail requests use display paths, and the returned streams are matched to
                // wrappers by position.
                val data = wrappers.map {
                    it.file.path
                }
                getThumbnailTask.execute(Pair(dropBoxClient, data), Consumer { inputStreams ->
                    wrappers.forEachIndexed { index, wrapper ->
                        updateWrapper(inputStreams, wrapper, index)
                    }
                    // After all wrappers are patched, the view is asked to refresh with a null
                    // argument.
                    view?.updateList(null)
                })
            }
        } catch (e: Throwable) {
            Tools.logCrash(tag, "!ERROR getThumbnail()", e)
        }
    }

    private fun updateWrapper(list: List<InputStream?>, wrapper: FileItemWrapper, index: Int) {
        try {
            // A stream list shorter than the wrappers, or a null stream at this index, leaves that
            // wrapper unchanged.
            if (list.size > index) {
                list[index]?.let { stream ->
                    val file = wrapper.file
                    // FileItem is rebuilt with the stream's full bytes as its third argument and
                    // every other field copied; any read error is logged and the old item kept.
                    wrapper.file = FileItem(file.path, file.type, IOUtils.readInputStreamFully(stream), file.name,
                            file.appPackage, file.countChildren, file.cloudData, file.fileSize, file.dateLastChange, file.rights)
                }
            }
        } catch (e: Throwable) {
            Tools.logCrash(tag, "!ERROR updateFileItemWrapper()", e)
        }
    }

}
