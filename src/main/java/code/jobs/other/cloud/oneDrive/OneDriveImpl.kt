/*
 * Implements the Cloud interface on top of the OneDrive SDK: it lists, creates, renames, deletes,
 * moves, copies, shares, downloads and uploads items, and turns results into FileItem models for
 * the app's views. Every operation goes through withClient, which reuses the cached
 * IOneDriveClient or first logs in through connect using the activity of the stored CloudView.
 * Blocking SDK requests then run on the RxJava io scheduler, and results or busy states come back
 * on the Android main thread. Cloud items carry cloudData of the form
 * "oneDriveRootDirectory/<id>"; stripRootPrefix turns that into the SDK id, and an empty id stands
 * for the drive root. Folder trees are flattened into streams of single files by prepareDownload
 * and prepareUploads, while listing shares cloudRootPath with parseChildren.
 */
package code.jobs.other.cloud.oneDrive

import android.app.Activity
import android.content.Context
import android.support.v4.provider.DocumentFile

import code.SuperCleanerApp
import code.data.FileItem
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.jobs.other.cloud.Cloud
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudView
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.google.gson.JsonObject
import com.onedrive.sdk.authentication.ADALAuthenticator
import com.onedrive.sdk.authentication.MSAAuthenticator
import com.onedrive.sdk.concurrency.ICallback
import com.onedrive.sdk.core.ClientException
import com.onedrive.sdk.core.DefaultClientConfig
import com.onedrive.sdk.core.IClientConfig
import com.onedrive.sdk.extensions.Folder
import com.onedrive.sdk.extensions.IItemCollectionPage
import com.onedrive.sdk.extensions.IOneDriveClient
import com.onedrive.sdk.extensions.IThumbnailSetCollectionPage
import com.onedrive.sdk.extensions.Item
import com.onedrive.sdk.extensions.ItemReference
import com.onedrive.sdk.extensions.OneDriveClient
import com.onedrive.sdk.extensions.Permission
import com.simplemobiletools.commons.extensions.getDocumentFile
import com.simplemobiletools.commons.extensions.getMimeType
import com.simplemobiletools.commons.extensions.needsStupidWritePermissions
import com.simplemobiletools.commons.models.FileDirItem

import eu.davidea.flexibleadapter.items.IFlexible

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone

/**
 * Keeping one instance across calls keeps the logged-in client, so later operations skip the login
 * in connect.
 */
class OneDriveImpl(private val context: Context) : Cloud {

    private val tag = OneDriveImpl::class.java.simpleName

    /**
     * Null until the first successful login in withClient, after which every operation reuses it.
     */
    private var client: IOneDriveClient? = null
    /**
     * Set only through setCloudView, which listFiles calls; connect needs its activity, and
     * thumbnail updates and login errors are reported to it.
     */
    private var cloudView: CloudView? = null

    /**
     * Raw parentReference path of the root's children, captured by parseChildren when the root is
     * listed. For example, if root children report "/drive/root:", a child of Photos reporting
     * "/drive/root:/Photos" becomes "oneDriveRootDirectory/Photos".
     */
    private var cloudRootPath: String = ""

    /**
     * Built once per instance and handed to OneDriveClient.Builder in connect; the MSA
     * authenticator requests the two listed scopes, and the ADAL one supplies a client id and
     * redirect URL.
     */
    private val oneDriveConfig: IClientConfig =
            DefaultClientConfig.createWithAuthenticators(
                    object : MSAAuthenticator() {
                        override fun getClientId(): String = "YOUR_ONEDRIVE_CLIENT_ID"
                        override fun getScopes(): Array<String> = arrayOf("onedrive.appfolder", "onedrive.readwrite")
                    },
                    object : ADALAuthenticator() {
                        override fun getRedirectUrl(): String = "msauth://cleaner.example/SIGNATURE_HASH_PLACEHOLDER"
                        override fun getClientId(): String = "YOUR_ONEDRIVE_CLIENT_ID"
                    })

    /**
     * The view is ignored here; only listFiles records a view for later login and thumbnail
     * updates.
     */
    override fun attachView(view: CloudView) {
        //do nothing
    }

    /**
     * Lists every page of folderItem's children off the main thread, wraps each child for display
     * (which starts its thumbnail fetch), and hands the complete list to the view in one call; any
     * failure shows its message instead.
     */
    override fun listFiles(folderItem: FileItem, view: CloudView?) {
        setCloudView(view)
        withClient { client ->
            Observable.just(folderItem)
                    .subscribeOn(Schedulers.io())
                    .flatMap { fileItem -> listChildren(client, fileItem) }
                    .map { fileItem -> fileItemToViewableItem(fileItem) }
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { items -> view?.showItems(items) },
                            { throwable -> view?.showMessage(throwable.message) }
                    )
        }
    }

    /**
     * cloudData is the parent's cloud id, with or without the root prefix; createFolderItem strips
     * it, and an empty parent id creates the folder at the drive root.
     */
    override fun createFolder(name: String, cloudData: String, helper: CloudActionHelper?) {
        withClient { client ->
            Observable.just(name)
                    .subscribeOn(Schedulers.io())
                    .map { n -> createFolderItem(client, n, cloudData) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                //do nothing
                            },
                            {
                                // A failed request skips onComplete, so each call reports exactly
                                // one status.
                                helper?.showStatus(false, name)
                            },
                            {
                                // Observable.just emits a single item, so completion follows the
                                // one successful creation.
                                helper?.showStatus(true, name)
                            }
                    )
        }
    }

    /**
     * The SDK wants a bare item id, so the root prefix is removed before rename; the outcome
     * arrives later through rename's SDK callback.
     */
    override fun renameFile(fileItem: FileItem, newName: String, cloudActionHelper: CloudActionHelper) {
        withClient { client ->
            rename(client, fileItem.cloudData.stripRootPrefix(), newName, cloudActionHelper)
        }
    }

    /**
     * On success the whole input list is reported as loaded; on the first failure only the error
     * message is passed on, and items deleted before it remain deleted.
     */
    override fun deleteFiles(deleteList: List<FileItem>, callBack: CloudCallBack) {
        delete(deleteList, { status, message ->
            if (status) callBack.onFilesLoaded(deleteList)
            else callBack.onCompleted(message)
        })
    }

    /**
     * The direction is decided by the "oneDriveRootDirectory" prefix of the target and of the
     * first item only, so a mixed list is routed by its first entry. For example, target
     * "oneDriveRootDirectory/AB" with a first cloudData "oneDriveRootDirectory/CD" is moved cloud
     * to cloud, while a local target with a cloud source is downloaded and then deleted.
     */
    override fun moveFiles(moveList: List<FileItem>, newPlace: String, cloudActionHelper: CloudActionHelper) {
        if (moveList.isNotEmpty()) {
            val targetIsCloud = newPlace.startsWith("oneDriveRootDirectory")
            val sourceIsCloud = moveList[0].cloudData.startsWith("oneDriveRootDirectory")
            if (targetIsCloud && sourceIsCloud) moveFormCloudToCloud(moveList, newPlace, cloudActionHelper)
            else if (!targetIsCloud && sourceIsCloud) moveFromCloudToDevice(moveList, newPlace, cloudActionHelper)
            else if (targetIsCloud) moveFromDeviceToCloud(moveList, newPlace, cloudActionHelper)
        } else {
            // An empty list has nothing to transfer, so the busy state is cleared at once.
            cloudActionHelper.setBusy(false)
        }
    }

    /**
     * Uses the same prefix routing as moveFiles, but no originals are deleted.
     */
    override fun copyFiles(copyList: List<FileItem>, newPlace: String, cloudActionHelper: CloudActionHelper) {
        if (copyList.isNotEmpty()) {
            val targetIsCloud = newPlace.startsWith("oneDriveRootDirectory")
            val sourceIsCloud = copyList[0].cloudData.startsWith("oneDriveRootDirectory")
            if (targetIsCloud && sourceIsCloud) copyFormCloudToCloud(copyList, newPlace, cloudActionHelper)
            else if (!targetIsCloud && sourceIsCloud) copyFromCloudToDevice(copyList, newPlace, cloudActionHelper)
            else if (targetIsCloud) copyFromDeviceToCloud(copyList, newPlace, cloudActionHelper)
        } else {
            cloudActionHelper.setBusy(false)
        }
    }

    /**
     * Creates a "view" sharing link for each item in turn and delivers all (name, URL) pairs
     * together; the first failure drops the whole result and only clears the busy state.
     */
    override fun sendFiles(filesToSend: List<FileItem>, cloudActionHelper: CloudActionHelper) {
        withClient { client ->
            filesToSend.toObservable()
                    .subscribeOn(Schedulers.io())
                    .map { fileItem ->
                        val stripPath = fileItem.cloudData.stripRootPrefix()
                        val permission = client.drive.getItems(stripPath)
                                .createLink("view")
                                .buildRequest()
                                .post()
                        // A response without a link yields the fallback value from getWebUrl
                        // rather than an error.
                        val webUrl = getWebUrl(permission)
                        Pair(fileItem.name, webUrl)
                    }
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { items -> cloudActionHelper.showCloudFiles(items) },
                            { error ->
                                Tools.logE(tag, "error getLinksForShare", error)
                                cloudActionHelper.setBusy(false)
                            }
                    )
        }
    }

    override fun download(loadList: List<FileItem>, loadTo: String, callBack: CloudCallBack, helper: CloudActionHelper?) {
        try {
            // Names are computed with the same call prepareDownload makes for top-level items, so
            // the reported FileItems point at loadTo/name for each downloaded entry.
            val names = loadList.map { Tools.getDownloadingFileName(it.name, loadTo) }
            loadFromCloud(loadList, loadTo, helper, { status, message ->
                if (status) {
                    val list = loadList.mapIndexed { index, it ->
                        Tools.copyFileItemWith(it, names[index], loadTo + File.separator + names[index])
                    }
                    callBack.onFilesLoaded(list)
                } else callBack.onCompleted(message)
            })
        } catch (t: Throwable) {
            Tools.logE(tag, "error download", t)
            callBack.onCompleted(null)
        }
    }

    override fun uploadFiles(loadList: List<FileItem>, loadTo: String, callBack: CloudCallBack) {
        // On success the input list itself is reported, not the Items returned by the upload.
        uploadToCloud(loadList, loadTo, { status, message ->
            if (status) callBack.onFilesLoaded(loadList) else callBack.onCompleted(message)
        })
    }

    /**
     * One file to fetch, together with the local folder its content is written into.
     */
    data class DownloadItem(val fileItem: FileItem, val newPlace: String)
    /**
     * A local file with the stripped cloud id of the folder it is put into; an empty pathId means
     * the drive root.
     */
    data class UploadItem(val fileItem: FileItem, val file: java.io.File, val pathId: String)
    /**
     * Cloud id of the source and the name the copy receives.
     */
    data class CopyItem(val id: String, val realName: String)

    /**
     * Removes every "oneDriveRootDirectory/" occurrence, for example "oneDriveRootDirectory/AB12"
     * becomes "AB12".
     */
    private fun String.stripRootPrefix(): String = replace("oneDriveRootDirectory/", "")

    /**
     * With a cached client the block runs at once on the calling thread; otherwise it runs from
     * the login success callback after the client is stored. A failed login shows the error on the
     * stored view, and synchronous exceptions from login or the block are caught and logged here.
     */
    private fun withClient(block: (IOneDriveClient) -> Unit) {
        try {
            client?.let {
                block.invoke(it)
            } ?: connect(object : ICallback<IOneDriveClient> {
                override fun success(result: IOneDriveClient) {
                    client = result
                    block.invoke(result)
                }
                override fun failure(error: ClientException) {
                    cloudView?.showMessage(error.message)
                    cloudView?.showLoading()
                }
            })
        } catch (t: Throwable) {
            Tools.logE(tag, "")
        }
    }

    /**
     * Null views are ignored, so the last non-null view stays stored.
     */
    private fun setCloudView(view: CloudView?) {
        view?.let {
            cloudView = view
        }
    }

    /**
     * The stored view must supply an activity before the first login; listFiles is the only method
     * here that stores one.
     */
    private fun connect(callback: ICallback<IOneDriveClient>) {
        try {
            OneDriveClient.Builder()
                    .fromConfig(oneDriveConfig)
                    .loginAndBuildClient(cloudView?.getActivity() as Activity, callback)
        } catch (t: Throwable) {
            Tools.logE(tag, "error: ", t)
        }
    }

    /**
     * Blocking call: an empty path lists the drive root, otherwise the item's stripped cloudData
     * is used as its id. Pages are followed until nextPage is null, so a folder returned in three
     * pages comes out as one stream of all three pages' children in order.
     */
    private fun listChildren(client: IOneDriveClient,
                             item: FileItem): Observable<FileItem> {
        var page: IItemCollectionPage =
                if (item.path.isEmpty()) {
                    client.drive.root
                            .children
                            .buildRequest()
                            .get()
                } else {
                    val stripPath = item.cloudData.stripRootPrefix()
                    client.drive.getItems(stripPath)
                            .children
                            .buildRequest()
                            .get()
                }
        // Copied into a mutable ArrayList so that later pages can be appended.
        val children = ArrayList(parseChildren(item, page))
        while (page.nextPage != null) {
            page = page.nextPage.buildRequest().get()
            children.addAll(parseChildren(item, page))
        }
        return children.toObservable()
    }

    /**
     * Folders are expanded through prepareDownload, then each file's content is fetched and
     * written synchronously inside doOnNext on the io thread. The first error reports false with
     * its message and stops the remaining files; completion reports true.
     */
    private fun loadFromCloud(list: List<FileItem>, newPlace: String, helper: CloudActionHelper?,
                              callback: (Boolean, String?) -> Unit) {
        withClient { client ->
            if (helper != null || list.size == 1 && list[0].type != 3) {
                list.toObservable()
                        .subscribeOn(Schedulers.io())
                        .flatMap { fileItem -> prepareDownload(client, fileItem, newPlace, helper) }
                        .doOnNext { item ->
                            val stripRootPrefix = item.fileItem.cloudData.stripRootPrefix()
                            val stream = client.drive.getItems(stripRootPrefix)
                                    .content
                                    .buildRequest()
                                    .get()
                            // writeStream closes this stream once the file has been written.
                            stream.writeStream(item.fileItem.name, item.newPlace)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { fileItem ->
                                    Tools.log(tag, "loadFromCloud(fileItem path = ${fileItem.fileItem.path})")
                                },
                                { error ->
                                    Tools.logE(tag, "error loadFromCloud: ", error)
                                    callback.invoke(false, error.message)
                                },
                                {
                                    callback.invoke(true, null)
                                })
            }
        }
    }

    /**
     * Picks the local name with getDownloadingFileName and builds a copy of item pointing at
     * newPlace/name. Types 3 and 19, the folder types assigned by parseChildren, get a local
     * directory through the helper (none if the helper is null) and are replaced by the recursive
     * download of their children into that directory. Any other type becomes one DownloadItem
     * whose newPlace is the target folder, not the full path.
     */
    private fun prepareDownload(client: IOneDriveClient, item: FileItem, newPlace: String, helper: CloudActionHelper?): Observable<DownloadItem> {
        val realFileName = Tools.getDownloadingFileName(item.name, newPlace)
        val pathTo = newPlace + File.separator + realFileName
        val fileItem = Tools.copyFileItemWith(item, realFileName, pathTo)
        return if (fileItem.type == 3 || fileItem.type == 19) {
            helper?.createDirectoryOnDevice(fileItem.path, false)
            // folders are expanded into their children, which are downloaded into the new local folder
            Observable.just(fileItem)
                    .flatMap { innerItem -> listChildren(client, innerItem) }
                    .flatMap { child -> prepareDownload(client, child, fileItem.path, helper) }
        } else {
            Observable.just(DownloadItem(fileItem, newPlace))
        }
    }

    /**
     * Copies this stream into newPlace/name. Paths on the SD card go through StorageTools, while
     * other paths use a plain FileOutputStream. Both loops stop when read returns -1, and the
     * finally block closes this input first and then the output, whether or not the copy
     * succeeded.
     */
    private fun InputStream.writeStream(name: String, newPlace: String) {
        var ops: OutputStream? = null
        try {
            if (StorageTools.isOnSdCard(newPlace)) {
                val fileDirItem = FileDirItem(newPlace, name)
                val documentFiles = LinkedHashMap<String, DocumentFile?>()
                val key = fileDirItem.path
                // A DocumentFile for the target is looked up only when the commons extension
                // reports that the path needs the extra write permission; otherwise
                // documentFiles[key] is null when passed on.
                if (!documentFiles.containsKey(key) && SuperCleanerApp.appContext.needsStupidWritePermissions(fileDirItem.path)) {
                    documentFiles.put(key, SuperCleanerApp.appContext.getDocumentFile(key))
                }
                ops = StorageTools.getFileOutputStreamSync(newPlace + File.separator + name, name.getMimeType(), documentFiles[key])

                // Uses an 8 KiB buffer; zero-length reads write nothing and the loop continues.
                val bufferSize = 1024 * 8
                val buffer = ByteArray(bufferSize)
                var len = read(buffer)
                while (len >= 0) {
                    ops!!.write(buffer, 0, len)
                    len = read(buffer)
                }
            } else {
                val buffer = ByteArray(1024)
                var length: Int
                ops = FileOutputStream(File(newPlace + File.separator + name))
                do {
                    length = read(buffer)
                    if (-1 != length) {
                        ops.write(buffer, 0, length)
                    }
                } while (length != -1)
            }
        } finally {
            close()
            ops?.close()
        }
    }

    /**
     * pathId may still carry the root prefix and is stripped once here. Directories are flattened
     * by prepareUploads and each file is uploaded in sequence in map. The first error reports
     * false, and completion reports true.
     */
    private fun uploadToCloud(list: List<FileItem>, pathId: String, callback: (Boolean, String?) -> Unit) {
        withClient { client ->
            val id = pathId.stripRootPrefix()
            list.toObservable()
                    .subscribeOn(Schedulers.io())
                    .flatMap { fileItem -> prepareUploads(client, fileItem, id) }
                    .map { uploadItem -> uploadFile(client, uploadItem) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { item ->
                                Tools.log(tag, "uploadToCloud(item name = ${item.name})")
                            },
                            { error ->
                                Tools.logE(tag, "error uploadToCloud: ", error)
                                callback.invoke(false, error.message)
                            },
                            { callback.invoke(true, null) }
                    )
        }
    }

    /**
     * Directories are created on the cloud synchronously while the stream is being flattened,
     * before any of their files are uploaded, so each child gets the new folder's id as its
     * parent. For example, a local "Pics" holding a.jpg first creates Pics under pathId and then
     * yields a.jpg with Pics's id.
     */
    private fun prepareUploads(client: IOneDriveClient, item: FileItem, pathId: String): Observable<UploadItem> {
        val localFile = java.io.File(item.path)
        return if (localFile.isDirectory) {
            val folderItem = createFolderItem(client, localFile.name, pathId)
            FileTools.getAllFilesFromDirPath(item.path)
                    .toObservable()
                    .flatMap { fileItem -> prepareUploads(client, fileItem, folderItem.id) }
        } else {
            Observable.just(UploadItem(item, localFile, pathId))
        }
    }

    /**
     * Reads the whole file into memory and PUTs it as content. byId is given the file name, so the
     * child is addressed by name under the root (empty pathId) or under the pathId folder.
     */
    private fun uploadFile(client: IOneDriveClient, item: UploadItem): Item {
        return if (item.pathId.isEmpty()) {
            client.drive.root
                    .children
                    .byId(item.fileItem.name)
                    .content
                    .buildRequest()
                    .put(item.file.readBytes())
        } else {
            client.drive.getItems(item.pathId)
                    .children
                    .byId(item.fileItem.name)
                    .content
                    .buildRequest()
                    .put(item.file.readBytes())
        }
    }

    /**
     * Cloud originals are deleted only after every download has completed; the busy state then
     * reflects the delete result, or is false if the download failed.
     */
    private fun moveFromCloudToDevice(list: List<FileItem>, newPlace: String, helper: CloudActionHelper) {
        val deleteCallBack: (Boolean, String?) -> Unit = { status, _ ->
            helper.setBusy(status)
        }
        loadFromCloud(list, newPlace, helper, { status, _ ->
            if (status) delete(list, deleteCallBack)
            else helper.setBusy(false)
        })
    }

    /**
     * Local originals are removed through the helper only after every upload completes. The result
     * counts as success only if every item comes back deleted: with three items and two deleted,
     * setBusy(false) is called.
     */
    private fun moveFromDeviceToCloud(list: List<FileItem>, newPlace: String, helper: CloudActionHelper) {
        try {
            uploadToCloud(list, newPlace, { status, _ ->
                if (status) {
                    helper.deleteOnDevice(ArrayList(list), object : CloudCallBack {
                        override fun onFilesLoaded(successList: List<FileItem>) {
                            if (successList.size == list.size) helper.setBusy(true) else helper.setBusy(false)
                        }

                        override fun onCompleted(message: String?) {
                            helper.setBusy(false)
                        }
                    })
                } else helper.setBusy(false)
            })
        } catch (t: Throwable) {
            Tools.logE(tag, "error moveFromDeviceToCloud", t)
        }
    }

    /**
     * Each item is moved by PATCHing a new parentReference, one at a time. An empty target maps to
     * the root path in buildItem, and the first error stops the rest while earlier moves remain.
     */
    private fun moveFormCloudToCloud(list: List<FileItem>, newPlace: String, helper: CloudActionHelper) {
        withClient { client ->
            val stripRootPrefix = newPlace.stripRootPrefix()
            list.toObservable()
                    .subscribeOn(Schedulers.io())
                    .map { item -> item.cloudData.stripRootPrefix() }
                    .map { id ->
                        val item = buildItem(id = id, parentRef = stripRootPrefix)
                        client.drive.getItems(id)
                                .buildRequest()
                                .patch(item)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { i -> Tools.log(tag, "moveFormCloudToCloud item: ${i.name}") },
                            { error ->
                                Tools.logE(tag, "error moveFormCloudToCloud", error)
                                helper.setBusy(false)
                            },
                            {
                                helper.setBusy(true)
                            }
                    )
        }
    }

    /**
     * Same download path as moveFromCloudToDevice, but without deleting the cloud originals.
     */
    private fun copyFromCloudToDevice(list: List<FileItem>, newPlace: String, helper: CloudActionHelper) {
        loadFromCloud(list, newPlace, helper, { status, _ ->
            helper.setBusy(status)
        })
    }

    /**
     * Same upload path as moveFromDeviceToCloud, but without deleting the local originals.
     */
    private fun copyFromDeviceToCloud(list: List<FileItem>, newPlace: String, helper: CloudActionHelper) {
        try {
            uploadToCloud(list, newPlace, { status, _ ->
                helper.setBusy(status)
            })
        } catch (t: Throwable) {
            Tools.logE(tag, "error copyFromDeviceToCloud", t)
            helper.setBusy(false)
        }
    }

    /**
     * Posts a copy request per item with its original name and the target's parent reference.
     * Requests run one at a time, and the first error stops the remaining ones.
     */
    private fun copyFormCloudToCloud(list: List<FileItem>, newPlace: String, helper: CloudActionHelper) {
        withClient { client ->
            val stripRootPrefix = newPlace.stripRootPrefix()
            list.toObservable()
                    .subscribeOn(Schedulers.io())
                    .map { fileItem -> CopyItem(fileItem.cloudData.stripRootPrefix(), fileItem.name) }
                    .doOnNext { copyItem ->
                        val item = buildItem(id = copyItem.id, parentRef = stripRootPrefix)
                        client.drive.getItems(copyItem.id)
                                .copy(copyItem.realName, item.parentReference)
                                .buildRequest()
                                .post()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { item -> Tools.log(tag, "copyFormCloudToCloud item: ${item.realName}") },
                            { error ->
                                Tools.logE(tag, "error copyFormCloudToCloud", error)
                                helper.setBusy(false)
                            },
                            {
                                helper.setBusy(true)
                            }
                    )
        }
    }

    /**
     * Only name and id are set, so the update changes just the name. The SDK reports the result
     * asynchronously through the callback, and synchronous exceptions are only logged.
     */
    private fun rename(client: IOneDriveClient, id: String, name: String, helper: CloudActionHelper) {
        try {
            val item = Item()
            item.name = name
            item.id = id

            client.drive.getItems(id)
                    .buildRequest()
                    .update(item, object : ICallback<Item> {
                        override fun success(result: Item) {
                            helper.setBusy(true)
                        }

                        override fun failure(error: ClientException) {
                            helper.setBusy(false)
                        }
                    })
        } catch (t: Throwable) {
            Tools.logE(tag, "error rename($id)", t)
        }
    }

    /**
     * Deletes run one at a time in doOnNext, and the logged id is emitted only after its delete
     * returns. The first error reports false and stops the rest, and a synchronous failure outside
     * the stream also reports false.
     */
    private fun delete(list: List<FileItem>, callback: (Boolean, String?) -> Unit) {
        try {
            withClient { client ->
                list.toObservable()
                        .subscribeOn(Schedulers.io())
                        .map { fileItem -> fileItem.cloudData.stripRootPrefix() }
                        .doOnNext { id ->
                            client.drive.getItems(id)
                                    .buildRequest()
                                    .delete()
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { id -> Tools.log(tag, "delete file with id = $id") },
                                { error -> callback.invoke(false, error.message) },
                                { callback.invoke(true, null) }
                        )
            }
        } catch (t: Throwable) {
            Tools.logE(tag, "error delete()", t)
            callback.invoke(false, t.message)
        }
    }

    /**
     * Blocking POST of a new folder under the root (empty parent id) or under the parent id;
     * prepareUploads relies on the returned Item's id.
     */
    private fun createFolderItem(client: IOneDriveClient, name: String, parentPath: String): Item {
        val parentId = parentPath.stripRootPrefix()
        val item = buildItem(name = name, folder = true)
        return if (parentId.isEmpty()) {
            client.drive
                    .root
                    .children
                    .buildRequest()
                    .post(item)
        } else {
            client.drive
                    .getItems(parentId)
                    .children
                    .buildRequest()
                    .post(item)
        }
    }

    /**
     * The wrapper is returned immediately and its thumbnail is fetched asynchronously. If a small
     * URL arrives for a type 1 or 0 item (the image and video types from resolveFileType), the
     * wrapped model's file is replaced by a copy carrying that preview, and the view is asked to
     * redraw that entry.
     */
    private fun fileItemToViewableItem(fileItem: FileItem): IFlexible<*> {
        val vItem = FileItemInfo(FileItemWrapper(fileItem))
        val path = fileItem.cloudData.stripRootPrefix()
        getThumbnail(path) { thumbnailsMap ->
            val small = thumbnailsMap["small"]
            val name = fileItem.name
            val id = fileItem.cloudData
            val type = fileItem.type
            if (small != null && (type == 1 || type == 0)) {
                val item = FileItem(
                        path = fileItem.path,
                        type = type,
                        preview = small,
                        name = name,
                        cloudData = id,
                        fileSize = fileItem.fileSize,
                        dateLastChange = fileItem.dateLastChange,
                        width = fileItem.width,
                        height = fileItem.height
                )
                vItem.model?.file = item
                cloudView?.updateList(vItem)
            }
        }
        return vItem
    }

    /**
     * Reads the raw JSON "value" array of one page and builds a FileItem per entry. Children of a
     * type 19 parent that are folders also get 19, and other folders get 3.
     */
    private fun parseChildren(parent: FileItem, collectionPage: IItemCollectionPage): List<FileItem> {
        return collectionPage.rawObject
                .getAsJsonArray("value")
                .map { jsonElement ->
                    val obj = jsonElement.asJsonObject
                    val name = obj.get("name").asString
                    val id = obj.get("id").asString
                    val parentObj = obj.getAsJsonObject("parentReference")
                    // cloudRootPath is only captured while listing the root, so subfolders can be
                    // rewritten correctly only after the root has been listed at least once.
                    if (parent.path.isEmpty()) cloudRootPath = parentObj.get("path").asString
                    val parentPath = parentObj.get("path").asString.replace(cloudRootPath, "oneDriveRootDirectory")
                    val resolvedParentPath = resolveParentPath(parentPath, parent)

                    // Every child's cloudData carries the root prefix, which stripRootPrefix
                    // removes before SDK calls.
                    val localId = "oneDriveRootDirectory/" + id

                    val type = resolveFileType(obj, if (parent.type == 19) {
                        19
                    } else {
                        3
                    })
                    // Entries without a size are treated as 0 bytes.
                    val size = if (obj.has("size")) obj.get("size").asLong else 0L
                    val lastModified = if (obj.has("lastModifiedDateTime")) {
                        // Parsed as UTC with a fixed pattern that expects three fractional digits
                        // and a literal Z.
                        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                        format.timeZone = TimeZone.getTimeZone("UTC")
                        format.parse(obj.get("lastModifiedDateTime").asString).time
                    } else 0L

                    var width = 0
                    var height = 0
                    // Only image and video types read dimensions from their facet; others stay 0
                    // by 0.
                    if (type == 1 || type == 0) {
                        width = getImageWidth(obj)
                        height = getImageHeight(obj)
                    }
                    // The preview stays empty here and is filled later by fileItemToViewableItem.
                    FileItem(
                            path = resolvedParentPath + "/" + name,
                            type = type,
                            preview = "", //loaded later in background
                            name = name,
                            cloudData = localId,
                            fileSize = size,
                            dateLastChange = lastModified,
                            width = width,
                            height = height
                    )
                }.toList()
    }

    /**
     * URL-decodes the reported parent path and strips "/name" from parent.path (turning '+' into
     * spaces) to get the parent's own folder. If the decoded path contains it, parent.path is
     * returned; otherwise the mismatch is logged and an empty path is returned. When the root is
     * listed, parent.path is empty, so the check passes and children get "/name".
     */
    private fun resolveParentPath(parentPath: String, parent: FileItem): String {
        val decodedParentPath = URLDecoder.decode(parentPath)
        val itemParentPath = parent.path
                .replace("/" + parent.name, "")
                .replace("+", " ")

        return if (decodedParentPath.contains(itemParentPath)) {
            parent.path
        } else {
            Tools.logE(tag, "getParentPath: wrong parent path")
            ""
        }
    }

    /**
     * Checks facets in the order folder, image, video, audio, file; images map to 1, videos to 0
     * and audio to 5. Files whose MIME type is application/octet-stream get their type from the
     * extension of their name, and any other case or any exception gives 6.
     */
    private fun resolveFileType(obj: JsonObject, folderType: Int): Int {
        return try {
            if (obj.has("folder")) folderType
            else if (obj.has("image")) 1
            else if (obj.has("video")) 0
            else if (obj.has("audio")) 5
            else if (obj.has("file")) {
                val file = obj.getAsJsonObject("file")
                if (file.has("mimeType")) {
                    val mimeType = file.get("mimeType")
                    if (mimeType.asString == "application/octet-stream") {
                        if (obj.has("name")) {
                            val name = obj.getAsJsonPrimitive("name").asString
                            val extension = FileTools.getFileExtension(name)
                            FileTools.getTypeByExtension(extension)
                        } else 6
                    } else 6
                } else 6
            } else 6
        } catch (t: Throwable) {
            Tools.logE(tag, "error getFileType", t)
            6
        }
    }

    /**
     * Dimensions come from the image facet or, failing that, the video facet; without either the
     * value is 0.
     */
    private fun getImageWidth(obj: JsonObject): Int {
        val imageObject = getMediaObject(obj)
        return if (imageObject != null) imageObject.get("width").asInt else 0
    }

    private fun getImageHeight(obj: JsonObject): Int {
        val imageObject = getMediaObject(obj)
        return if (imageObject != null) imageObject.get("height").asInt else 0
    }

    /**
     * When both facets exist, the image facet is used.
     */
    private fun getMediaObject(obj: JsonObject): JsonObject? {
        return if (obj.has("image")) {
            obj.getAsJsonObject("image")
        } else if (obj.has("video")) {
            obj.getAsJsonObject("video")
        } else null
    }

    /**
     * Calls back with small, medium and large URLs from the first thumbnail set. The map is empty
     * when the item has no thumbnails or the request fails.
     */
    private fun getThumbnail(id: String, callback: (Map<String, String>) -> Unit) {
        withClient { client ->
            client.drive.getItems(id)
                    .thumbnails
                    .buildRequest()
                    .get(object : ICallback<IThumbnailSetCollectionPage> {
                        override fun success(result: IThumbnailSetCollectionPage) {
                            val thumbnails = HashMap<String, String>()
                            val thumbJson = result.rawObject
                                    .getAsJsonArray("value")
                            if (thumbJson.size() > 0) {
                                val thumbObj = thumbJson[0].asJsonObject
                                val small = thumbObj["small"].asJsonObject["url"].asString
                                val medium = thumbObj["medium"].asJsonObject["url"].asString
                                val large = thumbObj["large"].asJsonObject["url"].asString
                                thumbnails["small"] = small
                                thumbnails["medium"] = medium
                                thumbnails["large"] = large
                            }
                            callback.invoke(thumbnails)
                        }

                        override fun failure(error: ClientException) {
                            callback.invoke(mapOf())
                        }
                    })
        }
    }

    /**
     * Reads link.webUrl from the raw permission JSON; any missing piece is logged and falls back
     * to an empty string.
     */
    private fun getWebUrl(permission: Permission): String {
        return try {
            permission.rawObject.getAsJsonObject("link").get("webUrl").asString
        } catch (t: Throwable) {
            Tools.logE(tag, "error getWebUrlForShare", t)
            ""
        }
    }

    /**
     * Sets only the arguments that are given. An empty parentRef addresses the root by the path
     * "/drive/root:", and any other value is used as the parent id. folder attaches an empty
     * Folder facet, so buildItem(name = "A", folder = true) posted by createFolderItem creates a
     * folder.
     */
    private fun buildItem(id: String? = null, name: String? = null, parentRef: String? = null, folder: Boolean = false): Item {
        val item = Item()

        if (id != null) {
            item.id = id
        }

        if (name != null) {
            item.name = name
        }

        if (parentRef != null) {
            val parentReference = ItemReference()
            if (parentRef.isEmpty()) {
                parentReference.path = "/drive/root:"
            } else {
                parentReference.id = parentRef
            }
            item.parentReference = parentReference
        }

        if (folder) {
            item.folder = Folder()
        }

        return item
    }
}
