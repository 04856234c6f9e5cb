/*
 * Renames a file in one of two ways. The cloud helper can take the rename, and otherwise the
 * presenter starts a local RENAME action on the host FileWorkActivity. renameFile turns loading on
 * and first offers the rename to the cloud helper, passing this presenter as the callback target.
 * If the helper declines, performRename validates the name and builds the new path in the same
 * folder. setBusy stops loading and forwards the outcome to the activity. The other
 * CloudActionHelper methods have empty bodies.
 */
package code.ui.main_section_manager.workWithFile.rename

import code.data.FileActionType
import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.tools.FileTools
import code.utils.tools.Tools
import java.io.File

class RenameDialogPresenter(
        private val cloudHelper: CloudHelper
) : BasePresenter<RenameDialogContract.View>(), CloudActionHelper,
        RenameDialogContract.Presenter {

    private val tag = RenameDialogPresenter::class.java.simpleName

    override fun getLogTag(): String {
        return tag
    }

    override fun showStatus(onRes: Boolean, name: String) {

    }

    override fun createDirectoryOnDevice(path: String, onRes: Boolean) {

    }

    override fun deleteOnDevice(deleteList: ArrayList<FileItem>, onRes: CloudCallBack?) {

    }

    override fun showCloudFiles(linksToShare: List<Pair<String, String>>) {

    }

    override fun renameFile(fileItem: FileItem, newFileName: String) {
        view.setLoading(true)
        // A true result means the helper has taken the rename, so the local path is skipped.
        val onDrive = cloudHelper.renameFile(fileItem, newFileName, this)
        if (!onDrive) {
            performRename(fileItem.path, newFileName)
        }
    }

    private fun runOnFileWorkActivity(func: (FileWorkActivity) -> Unit) {
        val activity = view.getHostActivity()
        // Any other host type skips func without notice.
        if (activity is FileWorkActivity) func(activity)
    }

    private fun performRename(path: String, newName: String) {
        try {
            val oldFile = File(path)
            // An invalid name ends the rename here; the validation tells why and the loading stops.
            if (!FileTools.validateFileName(newName, oldFile.parent)) view.setLoading(false)
            else {
                // The new file stays in the same folder; for example, path /sdcard/a.txt with name
                // b.txt gives /sdcard/b.txt.
                val newPath = oldFile.parent + "/" + newName
                val list: ArrayList<String> = arrayListOf()
                list.add(path)
                runOnFileWorkActivity {
                    it.startFileAction(list, newPath, FileActionType.RENAME)
                }
            }
        } catch (e: Throwable) {
            // A failure here is only logged; this block does not turn loading off.
            Tools.logE(getLogTag(), "ERROR: rename($path, $newName)")
        }
    }

    override fun setBusy(onRes: Boolean) {
        try {
            view.setLoading(false)
            runOnFileWorkActivity {
                // The rename result goes to the activity's file action listener, tagged with the
                // RENAME type.
                it.fileActionListener(onRes, FileActionType.RENAME, onRes)
            }
        } catch (e: Throwable) {
            Tools.logE(getLogTag(), "error onResult", e)
        }
    }

}
