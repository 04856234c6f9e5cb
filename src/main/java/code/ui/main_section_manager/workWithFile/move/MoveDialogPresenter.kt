/*
 * Carries out moves and folder creation for the move dialog. Each request goes to CloudHelper
 * first, and only when that returns false is it done on the device. Device moves go to
 * FileWorkActivity.startFileAction, and device folders are made through DocumentFile or
 * File.mkdirs. Cloud work reports back through the CloudActionHelper callbacks setBusy, showStatus
 * and deleteOnDevice.
 */
package code.ui.main_section_manager.workWithFile.move

import code.data.FileActionType
import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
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

class MoveDialogPresenter(private val cloudHelper: CloudHelper) : BasePresenter<MoveDialogContract.View>(),
    CloudActionHelper, MoveDialogContract.Presenter {

    private val tag: String = MoveDialogPresenter::class.java.simpleName

    override fun getLogTag(): String = tag

    override fun moveFile(path: String, name: String, cloudData: String) {
        // For example, path "/sdcard/Docs" and name "New" give "/sdcard/Docs/New".
        val folderPath = path + "/" + name
        if (!cloudHelper.createFolder(name, cloudData, this))
            createDirectoryOnDevice(folderPath)
    }

    override fun moveFiles(
        moveList: ArrayList<FileItem>, destinationPath: String, destinationCloudData: String
    ) {
        try {
            // The loading dialog is shown before either branch; if anything throws, setBusy(false)
            // hides it again.
            view.setLoading5(true)
            if (!cloudHelper.moveFiles(moveList, destinationPath, destinationCloudData, this))
                // Device moves take plain path strings, not FileItem objects.
                moveFilesOnDevice(ArrayList(moveList.map { it.path }), destinationPath)
        } catch (e : Throwable){
            Tools.logE(tag, "error: move", e)
            setBusy(false)
        }
    }

    private fun moveFilesOnDevice(paths: ArrayList<String>, targetPath: String) {
        try {
            view.getFileWorkActivity().startFileAction(paths, targetPath, FileActionType.MOVE)
        } catch (e : Throwable){
            Tools.logE(tag, "error: move", e)
            setBusy(false)
        }
    }

    override fun deleteOnDevice(deleteList: ArrayList<FileItem>, back: CloudCallBack?) {
        try {
            // On success the original FileItem list goes back through onFilesLoaded; a failure or
            // an exception ends with onCompleted(null).
            view.getFileWorkActivity().deletePaths(ArrayList(deleteList.map { it.path })) {
                if (it)
                    back?.onFilesLoaded(deleteList)
                else
                    back?.onCompleted(null)
            }
        } catch (e : Throwable){
            Tools.logE(tag, "error deleteOnDevice", e)
            back?.onCompleted(null)
        }
    }

    override fun setBusy(busy: Boolean) {
        try {
            // Hides loading whatever busy is, then passes busy to the activity listener as both
            // its first and third argument.
            view.setLoading5(false)
            view.getFileWorkActivity().fileActionListener
                .invoke(busy, FileActionType.MOVE, busy)
        } catch (e : Throwable){
            Tools.logE(tag, "error deleteOnDevice", e)
        }
    }

    override fun showStatus(status: Boolean, name: String) {
        // On success, setTargetPath reloads the browser and names the new folder in a toast.
        if (status) {
            view.setTargetPath(name)
        } else {
            Tools.showToast(Res.getString(R.string.text_could_not_create_folder, name))
        }
    }

    override fun showCloudFiles(linksToShare: List<Pair<String, String>>) {
    }

    override fun createDirectoryOnDevice(path: String, showToast: Boolean) {
        val activity = view.getFileWorkActivity()
        // Paths that need granted access are created through DocumentFile under the parent folder,
        // and only after requestPathAccess calls back.
        if (activity.needsStupidWritePermissions(path)) {
            activity.requestPathAccess(path) {
                // For example, "/x/Docs/New" looks up the document for "/x/Docs" and then creates
                // "New" in it.
                val documentFile = activity.getDocumentFile(path.getParentPath())
                if (documentFile == null) {
                    // With showToast false, no feedback is given on either success or failure.
                    if (showToast) {
                        Tools.showToast(Res.getString(R.string.text_could_not_create_folder, path))
                    }
                    return@requestPathAccess
                }

                val directoryName = path.getFilenameFromPath()
                val newDir = documentFile.createDirectory(directoryName)
                if (showToast) {
                    // If createDirectory returns null, the failure toast is shown.
                    if (newDir == null)
                        Tools.showToast(Res.getString(R.string.text_could_not_create_folder, path))
                    else
                        view.setTargetPath(newDir.name)
                }
            }
        } else if (StorageTools.isOnInternalStorage(path)) {
            val file = File(path)
            if (file.mkdirs()) {
                if (showToast) {
                    view.setTargetPath(file.name)
                }
            } else if (showToast) {
                Tools.showToast(Res.getString(R.string.text_could_not_create_folder, path))
            }
        }
    }
}
