/*
 * Lets the user choose a destination folder for files picked earlier, then asks the presenter to
 * move them there. A MultimediaFragment placed in faManagerContainer does the folder browsing, and
 * it calls back into this fragment through IMultimedia. Through setupRecycler it reports the
 * current path and cloudData, and openFragment lets it navigate deeper. The companion list
 * selectedFiles holds the files to move and is shared between instances. The OK button reads the
 * target from pathTitle and checks it against the selection before calling presenter.moveFiles.
 * Creating a folder goes through presenter.moveFile, and the presenter reports success back
 * through setTargetPath.
 */
package code.ui.main_section_manager.workWithFile.move

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.FragmentManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import code.data.FileItem
import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.BaseListFragment
import code.ui.dialogs.TextEditDialog
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.interfaces.IMultimedia
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.File
import javax.inject.Inject
import vom.cleanfm.R

@SuppressLint("ValidFragment")
class MoveDialogFragment : BaseListFragment<IFlexible<*>>(), MoveDialogContract.View, IMultimedia {

    private val tag: String = MoveDialogFragment::class.java.simpleName
    private var multimediaFragment: MultimediaFragment? = null
    /**
     * Tags the first browser transaction so that a later initData can pop it inclusively instead
     * of stacking a second browser.
     */
    private val backStackName = "MOVE_FRAGMENT"
    private val dialogLayoutResId = R.layout.dialog_fragment_move
    private var filter = ""
    private var path = ""
    private var cloudData = ""

    @Inject
    override lateinit var presenter: MoveDialogContract.Presenter

    companion object {
        /**
         * Lives in the companion, so every instance shares one selection that persists after the
         * fragment is gone.
         */
        val selectedFiles: ArrayList<FileItem> = ArrayList()

        fun newInstance(list: ArrayList<FileItem>?): MoveDialogFragment {
            // A null or empty list leaves the previous selection in place rather than clearing it.
            if (list != null && list.isNotEmpty()) {
                selectedFiles.clear()
                for (item in list) {
                    selectedFiles.add(item)
                }
            }
            return MoveDialogFragment()
        }
    }

    /**
     * The cast in getFileWorkActivity throws if the host activity is not a FileWorkActivity.
     */
    override fun getContext(): Context = getFileWorkActivity()
    override fun getLogTag() = tag
    override fun getLayoutId() = dialogLayoutResId

    override fun onBindViews() {
        presenter.attachView(this)
    }

    // True if the target path lies inside one of the files being moved
    private fun isInsideFolder(targetPath: String): Boolean {
        var isInside = false
        selectedFiles.forEach {
            // For example, moving "/sdcard/a" into "/sdcard/a" or "/sdcard/a/b" gives true;
            // "/sdcard/ab" does not lie inside "/sdcard/a".
            isInside = isInside || (targetPath + "/").startsWith(it.path + "/")
        }
        return isInside
    }

    override fun initData(view: View, bundle: Bundle?) {
        super.initData(view, bundle)
        trackScreen()
        this.view?.findViewById<AppCompatButton>(R.id.fileActionCancelBtn)?.setOnClickListener { activity?.finish() }
        this.view!!.findViewById<AppCompatButton>(R.id.fileActionOkBtn).setOnClickListener {
            // A non-empty filter takes priority; otherwise the target is whatever pathTitle
            // currently shows, which setupRecycler keeps in step with the browser.
            val targetPath = if (filter.isNotEmpty())
                filter
            else
                this.view?.findViewById<TextView>(R.id.pathTitle)?.text.toString()

            if (selectedFiles.isNotEmpty()) {
                // Only the first file's parent is compared. For example, with "/sdcard/a/x.txt"
                // selected and "/sdcard/a" as the target, the parent is "/sdcard/a" and the
                // same-location toast is shown.
                val sourcePath = File(selectedFiles[0].path).parent
                if (sourcePath == targetPath) {
                    Tools.showToast(Res.getString(R.string.text_source_and_destination_same))
                } else //inside
                    if (isInsideFolder(targetPath))
                        Tools.showToast(Res.getString(R.string.text_source_and_destination_same))
                    else if (activity != null) {
                        presenter.moveFiles(selectedFiles, targetPath, cloudData)
                    }
            }
        }
        this.view?.findViewById<RelativeLayout>(R.id.faContainer)?.visibility =
            View.VISIBLE
        // Starts the title at internal storage; setupRecycler overwrites it once the browser
        // reports its path.
        this.view?.findViewById<TextView>(R.id.pathTitle)?.text =
            StorageTools.getInternalStoragePathM()
        val fm = fragmentManager
        fm?.popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Opens the browser with category 18, no path, and this fragment as its IMultimedia host.
        multimediaFragment = MultimediaFragment.newInstance(18, null, this)
        multimediaFragment?.let { fragment ->
            fm?.beginTransaction()
                ?.add(R.id.faManagerContainer, fragment)
                ?.addToBackStack(backStackName)
                ?.commit()
        }
        // Pops one back stack entry, which returns the browser to the folder shown before the last
        // openFragment.
        this.view?.findViewById<ImageView>(R.id.navigationBackBtn)
            ?.setOnClickListener { fm?.popBackStack() }

        this.view?.findViewById<ImageView>(R.id.createFolderBtn)
            ?.setOnClickListener { showCreateFolderDialog() }

    }

    override fun injectPresenter(presenterComponent: PresenterComponent) =
        presenterComponent.inject(this)

    override fun getFileWorkActivity() = activity as FileWorkActivity

    /**
     * Called by the browser when the user opens a folder; the replace is added to the back stack
     * so the back button can undo it.
     */
    override fun openFragment(category: Int, path: String?, link: String?, cloudData: String?) {
        multimediaFragment = MultimediaFragment.newInstance(category, path, this, link, cloudData)
        showFragment(multimediaFragment as BaseFragment)
    }

    private fun showFragment(fragment: BaseFragment) {
        fragmentManager?.beginTransaction()
            ?.replace(R.id.faManagerContainer, fragment)
            ?.addToBackStack(null)
            ?.commit()
    }

    override fun setupRecycler(
        swipeLayout: SwipeRefreshLayout?,
        recycler: RecyclerView?,
        fab: FloatingActionButton?,
        categoryType: Int?,
        title: String,
        path: String,
        cloudData: String,
        searchPanelEnabled: Boolean?
    ) {
        // Kept for showCreateFolderDialog, which needs the current folder and its cloudData.
        this.path = path
        this.cloudData = cloudData

        view?.findViewById<TextView>(R.id.pathTitle)?.text =
            if (this.path.isEmpty()) "/" else this.path
    }

    private fun trackScreen() {
        Tools.trackEvent(
            activity?.application, activity, Action.openScreen,
            Bundle().apply {
                // The screen name includes every selected file, joined with the default ", "
                // separator.
                putString("screenName", Label.moveFiles + " " + selectedFiles.joinToString())
                putString("category", Category.screenView)
                putString("label", Label.moveFiles)
            })
    }

    private fun showCreateFolderDialog() {
        val createFolderDialog = TextEditDialog()
        createFolderDialog.setHeaderRes(R.string.create_folder_dialog_title)
        createFolderDialog.setHintRes(R.string.create_folder_dialog_hint)
        createFolderDialog.setCurrentFolderPath(path)
        createFolderDialog.setListener(object : TextEditDialog.CreateFolderDialogListener {
            override fun onConfirm(dialog: TextEditDialog) {
                val filePath = dialog.getText()
                // When no path has been reported yet, confirming the dialog does nothing.
                if (path.isNotEmpty()) {
                    presenter.moveFile(
                        path,
                        filePath,
                        cloudData
                    )
                }
            }

            override fun onCancel(dialog: TextEditDialog) {}
        })
        createFolderDialog.show(fragmentManager, "createFolder")
    }

    /**
     * Called by the presenter after a folder is created; it reloads the visible browser so the new
     * folder shows up.
     */
    override fun setTargetPath(nameDir: String?) {
        Tools.logE(tag, "updateAfterCreateDir")
        (fragmentManager?.findFragmentById(R.id.faManagerContainer) as? MultimediaFragment)?.reload(true)

        Tools.showToast(
            if (nameDir.isNullOrEmpty())
                getString(R.string.message_success_action)
            else
                getString(R.string.create_folder_success_dialog_title, nameDir)
        )
    }

    override fun setLoading5(enabled: Boolean) {
        getFileWorkActivity().showLoadingDialog(enabled)
    }
}
