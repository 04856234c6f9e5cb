/*
 * Shows a file browser inside the "copy from" screen so the user can pick files to copy into the
 * folder passed to newInstance. A MultimediaFragment is embedded in faManagerContainer and calls
 * back setupRecycler to hand over its RecyclerView, adapter, content type and current path.
 * Further navigation through openFragment replaces that embedded browser. Selection state lives in
 * the FlexibleAdapter, and selectedItems reads the chosen FileItems from it when OK is pressed.
 * The target folder is kept in a companion field, so newInstance must run before the views are set
 * up.
 */
package code.ui.main_section_manager.workWithFile.copy_from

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
import code.data.InteractivePath
import code.data.adapters.file.FileItemInfo
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.BaseFragment
import code.ui.base.PresenterFragment
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.widget.SelectedItemActionMenuView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.interfaces.IMultimedia
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject
import vom.cleanfm.R

class CopyFromDialogFragment
    : PresenterFragment(), CopyFromDialogContract.View, IMultimedia {

    companion object {
        /**
         * Every instance shares this target, and the latest newInstance call overwrites it. When
         * it is null, OK does nothing and the tracked screen name has no item name.
         */
        private var currentItem: FileItem? = null

        fun newInstance(item: FileItem): CopyFromDialogFragment {
            currentItem = item
            return CopyFromDialogFragment()
        }
    }

    // Popping this name inclusively before adding the first browser clears any browser left from
    // an earlier initData, so repeated setup does not stack copies.
    private val backStackTag = "COPY_FROM_FRAGMENT"
    override fun getLogTag(): String = CopyFromDialogFragment::class.java.simpleName

    private val layoutId = R.layout.dialog_fragment_copy_from
    @Inject
    override lateinit
    var presenter: CopyFromDialogContract.Presenter
    val presenter6: BaseContract.Presenter<*>
        get() = presenter

    /***
     * В fragment работаем с контентом в файл менеджере здесь.
     */
    private var multimediaFragment: MultimediaFragment? = null
    //контент
    private var currentPath: String = ""
    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var adapter: FlexibleAdapter<IFlexible<*>>? = null
    // The current content id. It is set by openFragment and setupRecycler, and isSelectionMode
    // decides from it whether selection is allowed.
    private var contentType: Int = 0

    override fun getContext(): Context = getFileWorkActivity()

    override fun getLayoutId() = layoutId

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)

        view.findViewById<AppCompatButton>(code.R.id.fileActionCancelBtn)?.setOnClickListener {
            activity?.finish()

        }
        view.findViewById<AppCompatButton>(code.R.id.fileActionOkBtn).setOnClickListener {
            // The selection is read from the adapter when OK is clicked. An empty selection sends
            // nothing to the presenter.
            val copyList = selectedItems
            if (copyList.isNotEmpty()) {
                currentItem?.let { targetFileItem -> presenter.copyFiles(copyList, targetFileItem) }
            }
        }

        view.findViewById<RelativeLayout>(code.R.id.faContainer)?.let {
            it.visibility = View.VISIBLE
        }
        view.findViewById<TextView>(code.R.id.pathTitle)?.let {
            it.text = StorageTools.getInternalStoragePathM()
        }

        val manager = fragmentManager
        manager?.popBackStack(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // The initial browser uses content id 18 with no title, and this fragment serves as its
        // IMultimedia host.
        multimediaFragment = MultimediaFragment.newInstance(18, null, this)
        multimediaFragment?.let { fileManagerFragment ->
            manager?.beginTransaction()?.let {
                it.add(code.R.id.faManagerContainer, fileManagerFragment)?.addToBackStack(backStackTag)?.commit()
            }
        }
        view.findViewById<ImageView>(code.R.id.navigationBackBtn)?.setOnClickListener {
            // Each back press pops one entry, stepping back through browsers that openFragment
            // added. The last pop removes the initial browser.
            manager?.popBackStack()
        }
        trackScreen()
    }

    override fun getFileWorkActivity(): FileWorkActivity {
        return activity as FileWorkActivity
    }

    override fun setLoading4(isLoading: Boolean) {
        getFileWorkActivity().showLoadingDialog(isLoading)
    }

    override fun openFragment(itemId: Int, title: String?, path: String?, cloudEntry: String?) {
        contentType = itemId
        multimediaFragment = MultimediaFragment.newInstance(itemId, title, this, path, cloudEntry)
        replaceFragment(multimediaFragment as BaseFragment)
    }

    // The embedded browser calls this method to hand over its list. A null contentType keeps the
    // previous value. An empty path is shown as "/".
    override fun setupRecycler(content: SwipeRefreshLayout?, recycler: RecyclerView?,
                               fab: FloatingActionButton?, contentType: Int?, title: String,
                               path: String, cloudData: String, withCloud: Boolean?) {
        this@CopyFromDialogFragment.currentPath = path
        this.recyclerView = recycler
        this.contentType = contentType ?: this.contentType
        adapter = recycler?.adapter as FlexibleAdapter<IFlexible<*>>
        swipeRefresh = content
        view?.findViewById<TextView>(code.R.id.pathTitle)?.let {
            it.text = if (this.currentPath.isEmpty()) "/" else this.currentPath
        }
    }

    override fun setPosition(position: Int) {
        // A full notify redraws every row, not just the toggled one.
        adapter?.toggleSelection(position)
        adapter?.notifyDataSetChanged()
    }

    override fun setLoading(isLoading: Boolean) {
        // In FlexibleAdapter, mode 2 is multi-selection and 0 is idle. Loading therefore turns
        // multi-select on and also marks every file row as selectable. The action menu and swipe
        // refresh are disabled either way.
        adapter?.mode = if (isLoading) 2 else 0
        setAllSelected(isLoading)

        view?.findViewById<SelectedItemActionMenuView>(code.R.id.llMenuAction)?.let {
            it.visibility = View.GONE
        }
        swipeRefresh?.isEnabled = false
    }

    override fun isSelectionMode(): Boolean {
        // indexOfFirst gives -1 when contentType is not in the list, so selection is allowed for
        // every type except 17, 23 and 26. For example, 18 gives -1, which returns true.
        return arrayListOf(17, 23, 26).indexOfFirst { it == contentType } == -1
    }

    // With nothing selected, this leaves the current screen by popping the activity's back stack.
    // Otherwise it clears the selection by toggling each selected position off.
    override fun reload() {
        if (selectedItems.isEmpty()) {
            (activity)?.let {
                it.supportFragmentManager?.popBackStack()
            }
        } else {
            adapter?.let {
                it.selectedPositions?.forEach {
                    adapter?.toggleSelection(it)
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    // Only FileItemInfo rows are changed: each model gets selectedSide 1 and selectedMode 1 or 0
    // from the flag.
    private fun setAllSelected(flag: Boolean) {
        adapter?.let {
            it.currentItems.forEach {
                (it as? FileItemInfo)?.let {
                    it.model?.selectedSide = 1
                }
                (it as? FileItemInfo)?.let {
                    it.model?.selectedMode = if (flag) 1 else 0
                }
            }
            it.notifyDataSetChanged()
        }
    }


    // The new browser is added to the back stack, so the back button restores the one it replaced.
    private fun replaceFragment(fragment: BaseFragment) {
        fragmentManager?.let {
            it.beginTransaction()?.let {
                it.replace(code.R.id.faManagerContainer, fragment)?.addToBackStack(null)?.commit()
            }
        }
    }

    // These overrides just delegate to IMultimedia's default implementations.
    override fun setListPaths(listPaths: InteractivePath, clear: Boolean, isShow: Boolean) {
        super<IMultimedia>.setListPaths(listPaths, clear, isShow)
    }

    override fun showFileInfo(info: FileItemInfo?) {
        super<IMultimedia>.showFileInfo(info)
    }

    override fun setSpanCount(spanCount: Int) {
        super<IMultimedia>.setSpanCount(spanCount)
    }

    override fun onQueryChanged(query: String) {
        super<IMultimedia>.onQueryChanged(query)
    }

    // Each selected adapter position is mapped to its FileItemInfo's model file. Rows with no
    // model or no file are skipped, and a missing adapter gives an empty list.
    val selectedItems: ArrayList<FileItem>
        get() {

            val list = ArrayList<FileItem>()
            if (adapter == null) {
                return list
            }
            adapter!!.selectedPositions?.let {
                for (i in it) {
                    adapter?.getItem(i).let {
                        (it as FileItemInfo?).let {
                            it?.model?.file?.let {
                                list.add(it)
                            }
                        }
                    }
                }
            }
            return list
        }

    // The open-screen event is logged with a screen name made of the copyFrom label and the target
    // item's name.
    private fun trackScreen() {

        Tools.trackEvent(activity?.application, activity, Action.openScreen,
                Bundle().apply {
                    putString("screenName", "${Label.copyFrom} ${currentItem?.name}")
                    putString("category", Category.screen)
                    putString("label", Label.copyFrom)
                })
    }
}
