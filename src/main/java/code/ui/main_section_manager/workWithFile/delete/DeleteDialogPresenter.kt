/*
 * Deletes file items by first offering them to the cloud helper, with this presenter as its
 * callback. When the helper declines, their paths are deleted through the host FileWorkActivity.
 * setBusy clears loading and shows the delete result on that activity. All activity work goes
 * through runOnFileWorkActivity, which does nothing when the view's activity is some other type.
 */
package code.ui.main_section_manager.workWithFile.delete

import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.tools.Tools

class DeleteDialogPresenter(private val cloudHelper: CloudHelper) : BasePresenter<DeleteDialogContract.View>(),
    CloudActionHelper,
    DeleteDialogContract.Presenter {

    private val tag: String = DeleteDialogPresenter::class.java.simpleName

    override fun getLogTag() = tag

    override fun deleteFiles(deleteList: ArrayList<FileItem>) {
        // An empty list does nothing: no loading is shown and no result is reported.
        if (deleteList.isNotEmpty()) {
            view.setLoading(true)
            // A false result from deleteFiles means the cloud helper did not take the items, so
            // the device delete runs on their paths instead.
            if (!cloudHelper.deleteFiles(deleteList, this@DeleteDialogPresenter)) {
                deleteOnDevice(deleteList)
            }
        }
    }

    override fun deleteOnDevice(deleteList: ArrayList<FileItem>, back: CloudCallBack?) {
        try {
            runOnFileWorkActivity { activity ->
                activity.deletePaths(ArrayList(deleteList.map { it.path }))
            }
        } catch (e: Throwable) {
            // A failure here is only logged, and setBusy is not called, so the loading state set
            // in deleteFiles stays on.
            Tools.logE(getLogTag(), "error deleteOnDevice", e)
        }
    }

    override fun setBusy(success: Boolean) {
        try {
            // Loading is cleared before the result is shown, and it is cleared even when no
            // FileWorkActivity is present to show it.
            view.setLoading(false)
            runOnFileWorkActivity { activity ->
                activity.showDeleteResult(success)
            }
        } catch (e: Throwable) {
            Tools.logE(getLogTag(), "error onResult", e)
        }
    }

    override fun showCloudFiles(linksToShare: List<kotlin.Pair<String, String>>) {
        /*nothing to do*/
    }

    override fun showStatus(success: Boolean, name: String) {
        /*nothing to do*/
    }

    override fun createDirectoryOnDevice(path: String, overwrite: Boolean) {
        /*nothing to do*/
    }

    private fun runOnFileWorkActivity(function: (activity: FileWorkActivity) -> Unit) {
        // The activity is read from the view at each call, so a host that is not a
        // FileWorkActivity is skipped on every call.
        val activity = view.getActivity()
        if (activity is FileWorkActivity) {
            function(activity)
        }
    }

}
