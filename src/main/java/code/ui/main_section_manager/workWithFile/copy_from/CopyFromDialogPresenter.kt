/*
 * Copies a list of file items into a target item's path. The whole job goes first to the cloud
 * helper, with this presenter as its callback. If the helper declines, the copy is started as a
 * device file action on the host activity, using only the source paths. setBusy clears the loading
 * state and reports the outcome to the activity's file action listener, and it is also called
 * whenever a step here throws. Of the callback methods, only setBusy does any work.
 */
package code.ui.main_section_manager.workWithFile.copy_from

import code.data.FileActionType
import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
import code.utils.tools.Tools

class CopyFromDialogPresenter(private val cloudHelper: CloudHelper) : BasePresenter<CopyFromDialogContract.View>(),
    CloudActionHelper,
    CopyFromDialogContract.Presenter {

    private val tag: String = CopyFromDialogPresenter::class.java.simpleName

    override fun getLogTag() = tag

    /**
     * Loading is switched on here and only switched off again in setBusy.
     */
    override fun copyFiles(copyList: ArrayList<FileItem>, targetItem: FileItem) {
        try {
            view.setLoading4(true)
            // A false result from uploadFiles means the cloud helper did not take the job, so the
            // copy falls back to the device with the item paths. A true result skips the device
            // copy.
            if (!cloudHelper.uploadFiles(copyList, targetItem.path, targetItem.cloudData, this@CopyFromDialogPresenter)) {
                startCopy(ArrayList(copyList.map { it.path }), targetItem.path)
            }
        } catch (e: Throwable) {
            Tools.logE(getLogTag(), "error: copy", e)
            // Reporting failure here also clears the loading flag set just above, so the dialog is
            // not left loading after an exception.
            setBusy(false)
        }
    }

    private fun startCopy(list: ArrayList<String>, target: String) {
        try {
            view.getFileWorkActivity().startFileAction(list, target, FileActionType.COPY)
        } catch (e: Throwable) {
            Tools.logE(getLogTag(), "error: copy", e)
            setBusy(false)
        }
    }

    override fun setBusy(success: Boolean) {
        try {
            view.setLoading4(false)
            // The listener is called on failure too, with false in both flag positions and COPY as
            // the action type.
            view.getFileWorkActivity().fileActionListener.invoke(success, FileActionType.COPY, success)
        } catch (e: Throwable) {
            Tools.logE(getLogTag(), "error onResult", e)
        }
    }

    /**
     * The remaining callbacks are left empty because this presenter only reacts to setBusy.
     */
    override fun showCloudFiles(linksToShare: List<kotlin.Pair<String, String>>) { /*nothing to do*/
    }

    override fun showStatus(success: Boolean, name: String) { /*nothing to do*/
    }

    override fun createDirectoryOnDevice(path: String, overwrite: Boolean) { /*nothing to do*/
    }

    override fun deleteOnDevice(deleteList: ArrayList<FileItem>, back: CloudCallBack?) { /*nothing to do*/
    }

}
