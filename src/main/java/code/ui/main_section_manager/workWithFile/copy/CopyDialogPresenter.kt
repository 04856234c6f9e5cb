/*
 * Handles the copy dialog's actions by trying the cloud first and falling back to work on the
 * device. copyFile and copyFiles hand the request to CloudHelper with this presenter as the
 * callback. Only when the helper returns false does the presenter create the folder locally or
 * pass the source paths to the hosting FileWorkActivity. setBusy ends the dialog's loading state
 * and relays the busy flag to the activity's fileActionListener. It is also called when a copy
 * step throws, so the UI does not stay in a loading state.
 */
package code.ui.main_section_manager.workWithFile.copy

import code.data.FileActionType
import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Res
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.simplemobiletools.commons.extensions.getDocumentFile
import com.simplemobiletools.commons.extensions.getFilenameFromPath
import com.simplemobiletools.commons.extensions.getParentPath
import com.simplemobiletools.commons.extensions.needsStupidWritePermissions
import java.io.File
import kotlin.Pair
import vom.cleanfm.R

class CopyDialogPresenter(private val cloudHelper: CloudHelper) : BasePresenter<CopyDialogContract.View>(), CopyDialogContract.Presenter, CloudActionHelper {

    private val tag: String = CopyDialogPresenter::class.java.simpleName

    private val logTag: String
        = tag
    override fun getLogTag() = logTag

    override fun showCloudFiles(linksToShare: List<Pair<String, String>>) {

    }

    /**
     * The cloud helper gets the first chance to create folder `name`. A false result sends the
     * work to the device at "$path/$name", with showResult left at the interface's default.
     */
    override fun copyFile(path: String, name: String, cloudData: String) {
        if (!cloudHelper.createFolder(name, cloudData, this)) {
            createDirectoryOnDevice("$path/$name")
        }
    }

    override fun copyFiles(copyList: ArrayList<FileItem>, destinationPath: String, destinationCloudData: String) {
        try {
            // Loading is switched on here and only switched off through setBusy, so every path out
            // of a copy has to reach setBusy.
            view.setLoading2(true)
            if (!cloudHelper.uploadFiles(copyList, destinationPath, destinationCloudData, this)) {
                // The local fallback copies only paths. The activity's startFileAction then does
                // the copy, tagged FileActionType.COPY.
                val list = copyList.map { it.path }
                copyPaths(ArrayList(list), destinationPath)
            }
        } catch (t: Throwable) {
            Tools.logE(logTag, "error: copy", t)
            setBusy(false)
        }
    }

    private fun copyPaths(list: ArrayList<String>, destinationPath: String) {
        try {
            view.getFileWorkActivity().startFileAction(list, destinationPath, FileActionType.COPY)
        } catch (t: Throwable) {
            Tools.logE(logTag, "error: copy", t)
            setBusy(false)
        }
    }

    override fun deleteOnDevice(deleteList: ArrayList<FileItem>, back: CloudCallBack?) {
        try {
            // The work runs only when the view's activity is a FileWorkActivity. The busy flag
            // that deletePaths reports is passed on through setBusy.
            withActivity { activity ->
                val list = deleteList.map { it.path }
                activity.deletePaths(ArrayList(list)) { isBusy ->
                    setBusy(isBusy)
                }
            }
        } catch (t: Throwable) {
            Tools.logE(logTag, "error deleteOnDevice", t)
        }
    }

    override fun setBusy(isBusy: Boolean) {
        try {
            // The dialog loader is turned off whatever isBusy is. The same isBusy value is given
            // as both the first and the third listener argument.
            view.setLoading2(false)
            view.getFileWorkActivity().fileActionListener.invoke(isBusy, FileActionType.COPY, isBusy)
        } catch (t: Throwable) {
            Tools.logE(logTag, "error onResult", t)
        }
    }

    override fun showStatus(isCreated: Boolean, name: String) {
        if (isCreated) {
            view.showMessage(name)
        } else {
            Tools.showToast(Res.getString(R.string.text_could_not_create_folder, name))
        }
    }

    /**
     * There are two ways to create the folder. If the path needs storage-access permission, access
     * is requested first, then the last path segment is created inside the DocumentFile of the
     * parent. For example, "/storage/X/Music/New" creates "New" under "/storage/X/Music".
     * Otherwise, a path on internal storage is created with mkdirs. A path that matches neither
     * case does nothing and reports nothing. showResult only controls the messages.
     */
    override fun createDirectoryOnDevice(path: String, showResult: Boolean) {
        val activity = view.getFileWorkActivity()
        if (activity.needsStupidWritePermissions(path)) {
            activity.requestPathAccess(path) { _ ->
                val directory = activity.getDocumentFile(path.getParentPath())
                if (directory == null) {
                    if (showResult) {
                        Tools.showToast(Res.getString(R.string.text_could_not_create_folder, path))

                    }
                } else {
                    val sourceFile = directory.createDirectory(path.getFilenameFromPath())

                    if (showResult) {
                        if (sourceFile == null)
                            Tools.showToast(Res.getString(R.string.text_could_not_create_folder, path))
                        else
                            view.showMessage(sourceFile.name)
                    }
                }
            }
        } else if (StorageTools.isOnInternalStorage(path)) {
            val sourceFile = File(path)
            // mkdirs also creates missing parents, but it returns false when the folder already
            // exists, so an existing folder is reported as not created.
            if (sourceFile.mkdirs()) {
                if (showResult) {
                    view.showMessage(sourceFile.name)
                }
            } else {
                if (showResult) {
                    Tools.showToast(Res.getString(R.string.text_could_not_create_folder, path))
                }
            }
        }
    }

    private fun withActivity(function: (FileWorkActivity) -> Unit) {
        val activity = view.getFileWorkActivity()
        if (activity is FileWorkActivity) {
            function(activity)
        }
    }
}
