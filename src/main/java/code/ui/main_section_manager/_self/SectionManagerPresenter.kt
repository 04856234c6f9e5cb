/*
 * Presenter for the section manager screen that shares files, shares lists of cloud links as text
 * and creates folders, trying the cloud helper first and falling back to local storage. Sharing
 * and folder creation pass this presenter to CloudHelper as its CloudActionHelper. When the helper
 * call returns false, the presenter does the work locally. Everything that reaches the user goes
 * through the attached view's activity as a chooser Intent, or through toasts and view messages.
 */
package code.ui.main_section_manager._self

import android.content.Intent
import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import vom.cleanfm.R
import java.io.File

class SectionManagerPresenter(private val cloudHelper: CloudHelper) : BasePresenter<SectionManagerContract.View>(),
        SectionManagerContract.Presenter, CloudActionHelper {

    private val logTag: String = SectionManagerPresenter::class.java.simpleName
    override fun getLogTag() = logTag

    /**
     * Empty lists are ignored. A true result from copyFiles means the cloud helper took the files,
     * so only a false result leads to a local multi-file share.
     */
    override fun shareFiles2(filesToSend: ArrayList<FileItem>) {
        if (filesToSend.isNotEmpty()) {
            if (cloudHelper.copyFiles(filesToSend, this)) {
                //do nothing
            } else {
                shareFiles(filesToSend)
            }
        }
    }

    /**
     * Any failure while building or sending the message is logged as a crash and not shown to the
     * user.
     */
    override fun showCloudFiles(linksToShare: List<Pair<String, String>>) {
        try {
            shareText(makeMessage(linksToShare))
        } catch (ex: Throwable) {
            Tools.logCrash(logTag, "!ERROR shareLinkList()", ex)
        }
    }

    /**
     * Builds one "first: second" line per pair, each ending in a newline. For example, [("a.txt",
     * "L1"), ("b.txt", "L2")] gives "a.txt: L1\nb.txt: L2\n", and an empty list gives "". If the
     * loop throws, the lines built so far are returned.
     */
    private fun makeMessage(list: List<Pair<String, String>>): String {
        var result: String = ""
        try {
            list.forEach { pair -> result += "${pair.first}: ${pair.second}\n" }
        } catch (ignored: Throwable) {
            Tools.logE(logTag, "error makeMessage", ignored)
        }
        return result
    }

    /**
     * If the view has no activity, the safe call skips startActivity and nothing is shown.
     */
    private fun shareText(text: String) {
        try {
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.type = "text/plain"
            share.putExtra(Intent.EXTRA_TEXT, text)
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            view.activity?.startActivity(Intent.createChooser(share, Res.getString(R.string.text_share_title_dialog)))
        } catch (ignored: Throwable) {
            Tools.logE(logTag, "error shareText", ignored)
        }
    }

    /**
     * view.activity!! throws when no activity is attached. The catch below then logs it and shows
     * the retry toast instead of sharing.
     */
    private fun shareFiles(list: List<FileItem>) {
        try {
            val uris = list.map {
                FileTools.getFileUri(view.activity!!, File(it.path))
            }
            val share = Intent(Intent.ACTION_SEND_MULTIPLE)
            share.type = "*/*"
            share.putExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            view.activity?.startActivity(Intent.createChooser(share, Res.getString(R.string.text_share_file)))
        } catch (ex: Throwable) {
            Tools.logCrash(logTag, "!ERROR shareFiles(${list.joinToString()})", ex)
            Tools.showToast(Res.getString(R.string.message_error_and_retry))
        }
    }

    /**
     * On success the view shows the folder name as its message; on failure a toast names the
     * folder that could not be created.
     */
    override fun showStatus(success: Boolean, name: String) {
        if (success) {
            view.showMessage(name)
        } else {
            Tools.showToast(Res.getString(R.string.text_could_not_create_folder, name))
        }
    }

    override fun createDirectory(path: String, name: String, cloud: String?) {
        // A null cloud, or a false result from createFolder, means the folder is made locally.
        // Only the first element of the status pair is read, as the success flag.
        if (cloud == null || !cloudHelper.createFolder(name, cloud, this)) {
            val status = StorageTools.createNewFolder("$path/$name")
            if (status.first) {
                view.showMessage(name)
            } else {
                Tools.showToast(Res.getString(R.string.text_could_not_create_folder, name))
            }
        }
    }
}
