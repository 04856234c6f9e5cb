/*
 * Fills a list view with rows chosen by the view's integer category, and turns taps on those rows
 * into navigation, saved-action records or cloud downloads. selectAll maps the category to one
 * loader. Each loader runs an injected task with two consumers: success builds FileItemInfo rows
 * and passes them to view.showItems, and failure shows the error-and-retry text through
 * setItemCount. onItemClick reads the tapped row's type and routes it through openFileItem, which
 * mostly asks the view to open another fragment with a new category. As a CloudView, the presenter
 * also receives calls from the cloud helper and cloud, and forwards them to the same view.
 */
package code.ui.main_section_manager.item

import android.annotation.SuppressLint
import android.support.v4.app.FragmentActivity
import android.util.Log

import code.data.ActionSaveData
import code.data.FileItem
import code.data.FileType
import code.data.ProcessInfo
import code.data.SortedListType
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.jobs.other.cloud.Cloud
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.jobs.other.cloud.CloudView
import code.jobs.task.cleaner.ClearCacheTask
import code.jobs.task.manager.GetAlbumsTask
import code.jobs.task.manager.GetAppsTask
import code.jobs.task.manager.GetFilesTask
import code.jobs.task.manager.GetImagesTask
import code.jobs.task.manager.GetLastPlayedFilesTask
import code.jobs.task.manager.GetMusicTask
import code.jobs.task.manager.GetVideoTask
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.Res
import code.utils.managers.ManagerNotifications
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.simplemobiletools.commons.extensions.filenameFromPath
import com.simplemobiletools.commons.extensions.parentPath

import eu.davidea.flexibleadapter.items.IFlexible

import io.reactivex.functions.Consumer

import java.io.File

import vom.cleanfm.R

/**
 * Each constructor argument is kept in its own private field; the Cloud argument is stored as
 * cloud and is only attached to this presenter in refresh.
 */
class MultimediaPresenter(
        getAlbumsTask: GetAlbumsTask,
        getVideoTask: GetVideoTask,
        getMusicTask: GetMusicTask,
        getFilesTask: GetFilesTask,
        getImagesTask: GetImagesTask,
        getLastPlayedFilesTask: GetLastPlayedFilesTask,
        getAppsTask: GetAppsTask,
        dropBox: Cloud,
        cloudHelper: CloudHelper,
        clearCacheTask: ClearCacheTask
) : BasePresenter<MultimediaContract.View>(), CloudView, MultimediaContract.Presenter {

    private val videoTask: GetVideoTask = getVideoTask
    private val filesTask: GetFilesTask = getFilesTask
    private val imagesTask: GetImagesTask = getImagesTask
    private val albumsTask: GetAlbumsTask = getAlbumsTask
    private val musicTask: GetMusicTask = getMusicTask
    private val appsTask: GetAppsTask = getAppsTask
    private val lastPlayedFilesTask: GetLastPlayedFilesTask = getLastPlayedFilesTask
    private val cloudHelper: CloudHelper = cloudHelper
    private val cloud: Cloud = dropBox
    private var clearCacheTask: ClearCacheTask = clearCacheTask

    private val TAG = MultimediaPresenter::class.java.simpleName

    override fun getLogTag(): String = TAG

    /**
     * Each attach reloads the whole category with the loading dialog shown, because force is true.
     */
    override fun onViewAttached() {
        selectAll(true)
    }

    /**
     * force only decides whether the loading dialog is shown first; a category outside 0 to 28
     * matches no branch, so nothing is loaded.
     */
    override fun selectAll(force: Boolean) {
        if (force) view.showLoadingDialog(true)

        // Load the content that belongs to the view's category
        when (view.category) {
            0 -> showMainMenu()
            1 -> showMusic(SortedListType.NON)
            2 -> showVideos(SortedListType.NON)
            3 -> loadAlbums(SortedListType.NON)
            4 -> loadApps()
            5 -> showCloudFolders()
            6 -> showEmptyList()
            7 -> showMusic(SortedListType.LAST_PLAYING)
            8 -> showMusic(SortedListType.LAST_CREATED)
            9 -> showVideos(SortedListType.LAST_PLAYING)
            10 -> showVideos(SortedListType.LAST_CREATED)
            11 -> showPicturesIfLastPlaying(SortedListType.LAST_PLAYING)
            12 -> loadAlbums(SortedListType.LAST_CREATED)
            // Categories 13, 14, 17 and 28 pass the category that gives fileType 3 in
            // loadDirectory, with empty name and package.
            13 -> loadDirectory(StorageTools.getInternalStoragePathM(), "", "", 16)
            14 -> loadDirectory(StorageTools.getSDCardPathM(), "", "", 16)
            15 -> loadDownloads(null)
            // Missing name or filter from the view becomes an empty string, so the FileItem built
            // in loadDirectory never holds null there.
            16 -> loadDirectory(view.path, view.name ?: "", view.filter ?: "", 16)
            17 -> loadDirectory(view.path, "", "", 16)
            18 -> showStorageMenu()
            19 -> loadDownloads(1)
            20 -> loadDownloads(5)
            21 -> loadDownloads(0)
            22 -> loadImages(view.name)
            // Category 23 sends the view's path as cloud data with type 19, while 25 sends the
            // view's filter with type 3.
            23 -> openCloudItem(view.path, 19)
            24 -> showCloudRoots()
            25 -> openCloudItem(view.filter, 3)
            // Category 26 is the only one for which loadDirectory builds the item with fileType 19
            // instead of 3.
            26 -> loadDirectory(view.path, view.name ?: "", view.filter ?: "", 26)
            27 -> loadParentFolder(view.path)
            28 -> openFolder(view.path)
        }
    }

    /**
     * Only FileItemInfo rows react; other flexible items and null are ignored.
     */
    override fun onItemClick(flexible: IFlexible<*>?) {
        if (flexible !is FileItemInfo) return

        val flexibleItemInfo: FileItemInfo = flexible
        // A row with no file gets an empty path, and an empty cloudData counts as whatever
        // StorageTools.isOnCloud says about "".
        val path: String = flexibleItemInfo.model?.file?.path ?: ""
        val fileType: Int? = flexibleItemInfo.model?.file?.type
        val cloudData: String = flexibleItemInfo.model?.file?.cloudData ?: ""

        // In category 17 only directories on the local file system open a deeper category 17
        // screen; taps on plain files do nothing.
        if (view.category == 17) {
            if (File(path).isDirectory) view.openNextFragment(17, path)
        } else if (view.category == 23
                || view.category == 26) {
            if (fileType != null && 19 == fileType) {
                openFileItem(flexibleItemInfo.model?.file)
            }
        } else {
            // && binds tighter than ||, so this reads as: the type is 17, 14, 3 or 19, or the data
            // is not on a cloud. A cloud row of type 5, for example, falls to the else branch and
            // is fetched first.
            if (fileType != null && 17 == fileType
                    || fileType != null && 14 == fileType
                    || fileType != null && 3 == fileType
                    || fileType != null && 19 == fileType
                    || !StorageTools.isOnCloud(cloudData)) {
                openFileItem(flexibleItemInfo.model?.file)

            } else { // If in cloud
                val fileItem = flexibleItemInfo.model?.file

                if (fileItem != null) {
                    view.showLoadingDialog(true)

                    // The loading dialog is hidden again in both callbacks, so each path out of
                    // the request clears it.
                    cloudHelper.getSharingLink(fileItem, object : CloudCallBack {
                        override fun onFilesLoaded(successList: List<FileItem>) {
                            view.showLoadingDialog(false)

                            // Only the first returned file is announced and opened; an empty list
                            // just closes the dialog.
                            if (successList.isNotEmpty()) {
                                val file = successList[0]

                                Tools.showToast(Res.getString(R.string.text_success_downloaded))

                                // The application context posts the notification if the view has
                                // lost its activity by the time the callback arrives.
                                ManagerNotifications.showDownloadedNotification(view.activity ?: Res.appContext, file.path)

                                openFileItem(file)
                            }
                        }

                        // onCompleted always shows the generic error text, whatever the error
                        // string holds.
                        override fun onCompleted(error: String?) {
                            view.showLoadingDialog(false)
                            view.setItemCount(R.string.message_error_and_retry)
                        }
                    })
                }
            }
        }
    }

    /**
     * The process is wrapped in a one-item list for the cache task; success and failure each show
     * a toast and report true or false to mCallback.
     */
    override fun killProcess(pInfo: ProcessInfo, mCallback: (isSuccess: Boolean) -> Unit) {
        try {
            clearCacheTask.execute(listOf(pInfo), Consumer {
                Tools.showToast(Res.getString(R.string.text_success_clear_cache))
                mCallback.invoke(true)
            }, Consumer {
                Tools.showToast(Res.getString(R.string.text_fail_clear_cache))
                mCallback.invoke(false)
            })
        } catch (e: Throwable) {
            Tools.logE(getLogTag(), "clearCache", e)
        }

    }

    /**
     * Builds a FileItem for the path and lets the cloud helper claim it first; only when openFile
     * returns false is the path listed locally by filesTask.
     */
    @SuppressLint("CheckResult")
    private fun loadDirectory(path: String?, name: String, appPackage: String, category: Int) {
        // A null or empty path stops here with the error text and starts no task.
        if (path == null || path.isEmpty()) {
            view.setItemCount(R.string.message_error_and_retry)
            return
        }

        // For example, category 16 gives a type 3 item and category 26 a type 19 item.
        val fileType: Int = if (category != 26) 3 else 19

        // The cloud helper opens cloud paths itself; everything else is listed locally
        if (!cloudHelper.openFile(FileItem(path, fileType, name = name, cloudData = appPackage), this)) {
            filesTask.execute(path, Consumer { fileItemInfos: List<IFlexible<*>> ->
                view.showItems(fileItemInfos.toMutableList())
            }, Consumer {
                view.setItemCount(R.string.message_error_and_retry)
            })
        }
    }

    /**
     * Lists the folder above path and then labels the view with the last segment of path. For
     * "/a/b/c", "/a/b" is listed and setPath gets "c".
     */
    @SuppressLint("CheckResult")
    private fun loadParentFolder(path: String?) {
        if (path == null || path.isEmpty()) {
            view.setItemCount(R.string.message_error_and_retry)
            return
        }

        filesTask.execute(path.parentPath, Consumer { fileItemInfos: List<IFlexible<*>> ->
            view.showItems(fileItemInfos.toMutableList())
            view.setPath(path.filenameFromPath)
        }, Consumer {
            view.setItemCount(R.string.message_error_and_retry)
        })
    }

    /**
     * A null fileType shows every entry of the downloads folder; any other value keeps only rows
     * whose file type equals it.
     */
    private fun loadDownloads(fileType: Int?) {
        val path: String? = StorageTools.getDownloadsDirPath()

        if (path == null || path.isEmpty()) {
            view.setItemCount(R.string.message_error_and_retry)
            return
        }

        filesTask.execute(path, Consumer { fileItemInfos: List<IFlexible<*>> ->
            view.showItems(if (fileType == null) fileItemInfos.toMutableList()
            else fileItemInfos.filter { (it as? FileItemInfo)?.model?.file?.type == fileType }.toMutableList())
        }, Consumer {
            view.setItemCount(R.string.message_error_and_retry)
        })
    }

    /**
     * A null bucket name is passed on to the images task as it is.
     */
    private fun loadImages(bucketName: String?) {
        imagesTask.execute(bucketName, Consumer {
            val list = ArrayList<FileItemInfo>()

            for (picture in it) {
                val f = File(picture.path)
                // Each picture becomes a type 1 row whose path and name come from its File, so a
                // tap on it records a PICTURES action.
                val item = FileItem(f.absolutePath, 1, f.absolutePath, f.name)
                val itemInfo = FileItemInfo(FileItemWrapper(item))
                list.add(itemInfo)
            }

            view.showItems(list.toMutableList())
        }, Consumer {
            view.setItemCount(R.string.message_error_and_retry)
        })
    }

    /**
     * Each album becomes a type 2 row, which on tap opens category 22 with the album's path and
     * name.
     */
    private fun loadAlbums(type: SortedListType) {
        albumsTask.execute(type, Consumer {
            val list = ArrayList<FileItemInfo>()

            for (album in it) {
                val f = File(album.path)
                var path = f.absolutePath
                val name = f.name
                var countChildren = 0

                // The first picture of a non-empty album serves as its preview
                if (album.list.size > 0) {
                    path = album.list[0].path
                    countChildren = album.list.size
                }

                val item = FileItem(f.absolutePath, 2, countChildren = countChildren, preview = path, name = name)
                val itemInfo = FileItemInfo(FileItemWrapper(item))
                list.add(itemInfo)
            }

            // Only the unsorted request is reordered, by child count from high to low: counts 3,
            // 10, 0 become 10, 3, 0. LAST_CREATED keeps the order the task returned.
            if (type == SortedListType.NON && list.size > 1) list.sortByDescending { it.model?.file?.countChildren }

            view.showItems(list.toMutableList())
        }, Consumer {
            view.setItemCount(R.string.message_error_and_retry)
        })
    }

    /**
     * Any type other than LAST_PLAYING loads nothing and leaves the list as it was.
     */
    private fun showPicturesIfLastPlaying(type: SortedListType) {
        if (type == SortedListType.LAST_PLAYING) loadPictures()
    }

    private fun loadPictures() {
        loadLastPlayed(FileType.PICTURES)
    }

    /**
     * LAST_PLAYING reads the last-played store; every other type, LAST_CREATED included, is passed
     * on to the video task.
     */
    private fun showVideos(type: SortedListType) {
        when (type) {
            SortedListType.LAST_PLAYING -> loadLastPlayed(FileType.VIDEO)
            else -> loadVideos(type)
        }
    }

    private fun loadVideos(type: SortedListType) {
        videoTask.execute(type, Consumer {
            val list = ArrayList<FileItemInfo>()

            for (video in it) {
                val f = File(video.path)
                // The row type comes from FileTools.getFileType for the file, and the file is its
                // own preview.
                val item = FileItem(f.absolutePath, FileTools.getFileType(f), preview = f.absolutePath, name = f.name)
                val itemInfo = FileItemInfo(FileItemWrapper(item))
                list.add(itemInfo)
            }

            view.showItems(list.toMutableList())
        }, Consumer {
            view.setItemCount(R.string.message_error_and_retry)
        })
    }

    /**
     * Rows from the last-played task are shown as returned, with no mapping.
     */
    private fun loadLastPlayed(fileType: FileType) {
        lastPlayedFilesTask.execute(fileType, Consumer {
            view.showItems(it.toMutableList())
        }, Consumer {
            view.setItemCount(R.string.message_error_and_retry)
        })
    }

    /**
     * Every type but LAST_PLAYING calls loadMusic, which takes no sort type, so categories 1 and 8
     * send the music task the same request.
     */
    private fun showMusic(type: SortedListType) {
        when (type) {
            SortedListType.LAST_PLAYING -> loadLastPlayed(FileType.MUSIC)
            else -> loadMusic()
        }
    }

    private fun loadMusic() {
        musicTask.execute("", Consumer {
            val list = ArrayList<FileItemInfo>()

            for (music in it) {
                val f = File(music.path)
                // Music rows get an empty preview, unlike video rows.
                val item = FileItem(f.absolutePath, FileTools.getFileType(f), preview = "", name = f.name)
                val itemInfo = FileItemInfo(FileItemWrapper(item))
                list.add(itemInfo)
            }

            view.showItems(list.toMutableList())
        }, Consumer {
            view.setItemCount(R.string.message_error_and_retry)
        })
    }

    /**
     * App rows are shown as returned by the apps task.
     */
    private fun loadApps() {
        appsTask.execute("", Consumer {
            view.showItems(it.toMutableList())
        }, Consumer {
            view.setItemCount(R.string.message_error_and_retry)
        })
    }

    /**
     * Seven fixed entries with only a type set; openFileItem turns each of these types into a
     * fragment category, for example type 7 opens category 1.
     */
    private fun showMainMenu() {
        val menuList = ArrayList<FileItemInfo>()
        menuList.add(FileItemInfo(FileItemWrapper(FileItem(type = 7))))
        menuList.add(FileItemInfo(FileItemWrapper(FileItem(type = 8))))
        menuList.add(FileItemInfo(FileItemWrapper(FileItem(type = 10))))
        menuList.add(FileItemInfo(FileItemWrapper(FileItem(type = 9))))
        menuList.add(FileItemInfo(FileItemWrapper(FileItem(type = 13))))
        menuList.add(FileItemInfo(FileItemWrapper(FileItem(type = 15))))
        menuList.add(FileItemInfo(FileItemWrapper(FileItem(type = 20))))

        view.showItems(menuList.toMutableList())
    }

    private fun showStorageMenu() {
        val menuList = ArrayList<FileItemInfo>()
        menuList.add(FileItemInfo(FileItemWrapper(FileItem(type = 11))))

        // The type 12 entry, which opens category 17 at the SD card path, is added only when an
        // external card is present.
        if (StorageTools.hasExternalSDCard()) menuList.add(FileItemInfo(FileItemWrapper(FileItem(type = 12))))

        menuList.add(FileItemInfo(FileItemWrapper(FileItem(type = 16))))

        view.showItems(menuList.toMutableList())
    }

    /**
     * Writes every saved action of the type to the debug log as name, path and date.
     */
    private fun logSavedActions(type: FileType) {
        for (action in Preferences.getActionSaveData(type)) {
            Log.d("myLog", action.name + " : " + action.path + " : " + action.date)
        }
    }

    private fun openFolder(path: String?) {
        var path = path

        // A null or empty path falls back to the downloaded wallpaper folder, which is then listed
        // as a type 3 item.
        if (path == null || path.isEmpty()) path = StorageTools.getDownloadedWallpaperDiePath()

        loadDirectory(path, "", "", 28)
    }

    /**
     * Both entries are inserted at index 0, so the one added second ends up first. Type 17 rows
     * open category 23 when tapped.
     */
    private fun showCloudRoots() {
        val menuList = ArrayList<FileItemInfo>()
        menuList.add(0, FileItemInfo(FileItemWrapper(FileItem("dropBoxRootDirectory", 17, "",
                Res.getString(R.string.drop_box_name), "", 0, "dropBoxRootDirectory/"))))
        menuList.add(0, FileItemInfo(FileItemWrapper(FileItem("oneDriveRootDirectory", 17, "",
                Res.getString(R.string.one_drive_name), "", 0, "oneDriveRootDirectory/"))))

        view.showItems(menuList.toMutableList())
    }

    /**
     * Same two roots as showCloudRoots, but as type 14 rows, which open category 25 instead of 23.
     */
    private fun showCloudFolders() {
        val menuList = ArrayList<FileItemInfo>()
        menuList.add(0, FileItemInfo(FileItemWrapper(FileItem("dropBoxRootDirectory", 14, "",
                Res.getString(R.string.drop_box_name), "", 0, "dropBoxRootDirectory/"))))
        menuList.add(0, FileItemInfo(FileItemWrapper(FileItem("oneDriveRootDirectory", 14, "",
                Res.getString(R.string.one_drive_name), "", 0, "oneDriveRootDirectory/"))))

        view.showItems(menuList.toMutableList())
    }

    private fun showEmptyList() {
        view.showItems(ArrayList<FileItemInfo>().toMutableList())
    }

    /**
     * The path goes in as cloud data with empty path and name; the Boolean from openFile is not
     * used here, so nothing is listed locally when it returns false.
     */
    private fun openCloudItem(path: String?, type: Int) {
        if (path != null) cloudHelper.openFile(FileItem("", type, name = "", cloudData = path), this)
    }

    /**
     * Types 0, 1 and 5 store an ActionSaveData stamped with the current time under VIDEO, PICTURES
     * or MUSIC, log the stored list, then pass the path to setSubtitle, showMessage or setTitle.
     * Most other types open a fragment; types 3 and 18 both open category 16, and a type with no
     * branch does nothing.
     */
    private fun openFileItem(file: FileItem?) {
        if (file == null) return

        when (file.type) {
            0 -> {
                Preferences.addActionSaveData(ActionSaveData(file.name, file.path, System.currentTimeMillis()), FileType.VIDEO)
                logSavedActions(FileType.VIDEO)
                view.setSubtitle(file.path)
            }
            1 -> {
                Preferences.addActionSaveData(ActionSaveData(file.name, file.path, System.currentTimeMillis()), FileType.PICTURES)
                logSavedActions(FileType.PICTURES)
                view.showMessage(file.path)
            }
            2 -> view.openNextFragment(22, file.path, file.name)
            4 -> view.showFileItem(file)
            5 -> {
                Preferences.addActionSaveData(ActionSaveData(file.name, file.path, System.currentTimeMillis()), FileType.MUSIC)
                logSavedActions(FileType.MUSIC)
                view.setTitle(file.path)
            }
            3 -> view.openNextFragment(16, file.path, file.name, file.cloudData)
            7 -> view.openNextFragment(1)
            8 -> view.openNextFragment(2, file.path)
            9 -> view.openNextFragment(3, file.path)
            10 -> view.openNextFragment(4, file.path)
            11 -> view.openNextFragment(17, StorageTools.getInternalStoragePathM())
            12 -> view.openNextFragment(17, StorageTools.getSDCardPathM())
            16 -> view.openNextFragment(24)
            13 -> view.openNextFragment(5, "")
            15 -> view.openNextFragment(6, "")
            14 -> view.openNextFragment(25, file.path, file.name, file.cloudData)
            17 -> view.openNextFragment(23, file.path, file.name, file.cloudData)
            18 -> view.openNextFragment(16, file.path, file.name, file.cloudData)
            19 -> view.openNextFragment(26, file.path, file.name, file.cloudData)
            20 -> view.openNextFragment(28, StorageTools.getDownloadedWallpaperDiePath())
        }
    }

    /**
     * Registers this presenter as the cloud's view, so cloud results arrive through the CloudView
     * methods below.
     */
    override fun refresh() {
        cloud.attachView(this)
    }

    /**
     * True only when the cloud helper finds a cloud for the name; null is always false.
     */
    override fun isValidName(name: String?): Boolean {
        if (name == null) return false
        return cloudHelper.getCloud(name) != null
    }

    /**
     * The remaining methods are CloudView calls that are forwarded to the attached view.
     */
    override fun showItems(fileItemInfos: List<IFlexible<*>>) = view.showItems(fileItemInfos)

    override fun getActivity(): FragmentActivity? = view.activity

    /**
     * The message argument is not shown; any message puts the generic error-and-retry text in the
     * item count.
     */
    override fun showMessage(message: String?) = view.setItemCount(R.string.message_error_and_retry)

    override fun updateList(fileItemInfo: FileItemInfo?) = view.showFileInfo(fileItemInfo)

    /**
     * A loading signal from the cloud side refreshes the current list.
     */
    override fun showLoading() {
        view.refreshList()
    }
}
