/*
 * Lets the user pick a destination folder for copying the selected items. A MultimediaFragment
 * hosted in faManagerContainer does the browsing, and setupRecycler records the folder it shows as
 * the current path and cloudData. The OK button checks that destination against the selection,
 * then calls presenter.copyFiles. The selection lives in the companion object, is filled by
 * newInstance and is shared by every instance. Creating a folder goes through a TextEditDialog and
 * presenter.copyFile; showMessage then reloads the browser and shows a toast.
 */
package code.ui.main_section_manager.workWithFile.copy

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.content.Context
import android.view.View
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
import kotlinx.android.synthetic.main.dialog_fragment_copy.*
import vom.cleanfm.R

@SuppressLint("ValidFragment")
class CopyDialogFragment : BaseListFragment<IFlexible<*>>(), CopyDialogContract.View, IMultimedia
{
    override fun getFileWorkActivity(): FileWorkActivity {
        // The cast fails if the fragment is not attached to a FileWorkActivity, and getContext
        // relies on it too.
        return activity as FileWorkActivity
    }


    override fun openFragment(i: Int, str: String?, albumName: String?, cloudData: String?) {
        // Replacing the container content and adding it to the back stack lets the back button
        // return to the previous view.
        multimediaFragment = MultimediaFragment.newInstance(i, str, this, albumName, cloudData)
        replaceFragment(multimediaFragment as BaseFragment)
    }


    @Inject
    override lateinit var presenter: CopyDialogContract.Presenter

    override fun getContext(): Context {
        return getFileWorkActivity()
    }

    fun getPresenterImpl() = presenter

    override fun getLogTag() = tag

    override fun getLayoutId() = layoutId

    private var multimediaFragment: MultimediaFragment? = null
    private val tag = CopyDialogFragment::class.java.simpleName
    private val fragmentTag = "COPY_FRAGMENT"
    private val layoutId = R.layout.dialog_fragment_copy
    private var initialPath = ""
    // Both path and cloudData are set by setupRecycler and read by the create-folder dialog.
    private var path = ""
    private var cloudData = ""

    // True when the destination is one of the selected items or lies inside one, for example
    // destination "/sdcard/Docs/a" for the selected folder "/sdcard/Docs".
    private fun hasItemUnder(path: String): Boolean {
        var doesContainDirectory = false
        for (item in selectedItems) {
            // Both sides get a trailing slash, so destination "/sdcard/Docs2" is not treated as
            // lying under the selected "/sdcard/Docs".
            doesContainDirectory = doesContainDirectory || "$path/".startsWith("${item.path}/")
        }
        return doesContainDirectory
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)

        trackScreen()

        fileActionCancelBtn?.setOnClickListener {
            activity?.finish()
        }

        fileActionOkBtn.setOnClickListener {

            // This local path shadows the field: it takes initialPath when that is non-empty,
            // otherwise the folder shown in pathTitle.
            val path = if (initialPath.isNotEmpty()) initialPath else pathTitle?.text.toString()

            if (selectedItems.isNotEmpty()) {
                // Only the first selected item's parent is compared. Copying into the folder the
                // items already sit in is refused with a toast.
                if(File(selectedItems[0].path).parent == path) {
                    Tools.showToast(Res.getString(R.string.text_source_and_destination_same))
                }
                else if(hasItemUnder(path)){
                    Tools.showToast(Res.getString(R.string.text_source_and_destination_same))
                }
                else{
                    // The copy is requested only while the fragment still has an activity.
                    activity?.let { presenter.copyFiles(selectedItems, path, cloudData) }
                }
            }
        }


        faContainer?.visibility = View.VISIBLE
        pathTitle?.text = StorageTools.getInternalStoragePathM()
        val fragmentManager = fragmentManager
        // The flag 1 is FragmentManager's inclusive pop, so it removes the earlier browser entry
        // with this tag and everything above it. A fresh browser is then added under the same tag.
        fragmentManager?.popBackStack(fragmentTag, 1)
        multimediaFragment = MultimediaFragment.newInstance(18, null, this)
        multimediaFragment?.let { fragmentManager?.beginTransaction()?.add(R.id.faManagerContainer, it)?.addToBackStack(fragmentTag)?.commit() }
        navigationBackBtn?.setOnClickListener {
            // Pops one back-stack entry, returning the browser to the previously shown folder.
            fragmentManager?.popBackStack()
        }
        createFolderBtn?.setOnClickListener {
            showCreateFolderDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun replaceFragment(fragment: BaseFragment) {
        fragmentManager?.beginTransaction()?.replace(R.id.faManagerContainer, fragment)?.addToBackStack(null)?.commit()
    }


    // Only path and cloudData are kept; the other parameters are ignored. An empty path is shown
    // as "/".
    override fun setupRecycler(swipeRefreshLayout: SwipeRefreshLayout?, recyclerView: RecyclerView?, emptyRecyclerViewFAB: FloatingActionButton?, spanCount: Int?, title: String, path: String, cloudData: String, displayFoldersFirst: Boolean?) {
        this.path = path
        this.cloudData = cloudData
        pathTitle?.text = if (this.path.isEmpty()) "/" else this.path
    }

    private fun trackScreen() {
        val screenType = Action.getAction()

        val bundle = Bundle()
        // joinToString uses its default ", " separator, so the screen name lists every selected
        // item after the label.
        bundle.putString("screenName", "${Label.getLabel()} ${selectedItems.joinToString()}")
        bundle.putString("category", Category.getCategory())
        bundle.putString("label", Label.getLabel())
        Tools.trackEvent(activity?.application, activity, screenType, bundle)
    }


    companion object {

        /**
         * Kept in the companion object, so the list outlives fragment instances. newInstance with
         * a null or empty list leaves it unchanged: after newInstance([a, b]), newInstance(null)
         * still sees [a, b].
         */
        private val selectedItems = ArrayList<FileItem>()

        fun getSelectedItems(): ArrayList<FileItem> {
            return selectedItems
        }

        fun newInstance(selectedList: ArrayList<FileItem>? = null): CopyDialogFragment {

            if (!selectedList.isNullOrEmpty()) {
                // A non-empty list replaces the previous selection rather than adding to it.
                selectedItems.clear()
                for (item in selectedList) selectedItems.add(item)
            }

            return CopyDialogFragment()
        }
    }

    private fun showCreateFolderDialog() {
        val dialog = TextEditDialog()
        dialog.setHeaderRes(R.string.create_folder_dialog_title)
        dialog.setHintRes(R.string.create_folder_dialog_hint)
        dialog.setCurrentFolderPath(path)
        dialog.setListener(object : TextEditDialog.CreateFolderDialogListener {
            override fun onConfirm(dialog: TextEditDialog) {
                val folderName = dialog.getText()
                // The folder is requested only once setupRecycler has supplied a non-empty current
                // path.
                if (path.isNotEmpty()) {
                    presenter.copyFile(path, folderName, cloudData)
                }
            }

            override fun onCancel(dialog: TextEditDialog) {
            }
        })
        dialog.show(fragmentManager, "createFolder")
    }

    override fun showMessage(nameDir: String?) {
        Tools.logE(getLogTag(), "updateAfterCreateDir")
        (fragmentManager?.findFragmentById(R.id.faManagerContainer) as? MultimediaFragment)?.reload(true)
        var message =
                if (nameDir.isNullOrEmpty())
                    getString(R.string.message_success_action)
                else
                    getString(R.string.create_folder_success_dialog_title, nameDir)
        Tools.showToast(message)
    }

    override fun setLoading(isLoading: Boolean) {
        // Both setLoading and setLoading2 end up in the host activity's loading dialog.
        getFileWorkActivity().showLoadingDialog(isLoading)
    }

    override fun setLoading2(visible: Boolean) = setLoading(visible)
}
