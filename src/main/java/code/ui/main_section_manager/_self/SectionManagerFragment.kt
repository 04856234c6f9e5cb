/*
 * Hosts a back stack of MultimediaFragment children in flManagerContainer, opened by integer
 * section codes, and acts as the shared controller for their list selection, search filtering,
 * bulk file actions and storage permissions. Each child calls setupRecycler to hand over its swipe
 * layout, recycler, FAB and location data, and this fragment then drives that adapter.
 * setLoading(true) puts the adapter into selection mode and shows the action bar, whose codes come
 * back through onModelChanged and go to FileWorkActivity or the presenter. Opening a non-root
 * section goes through checkPermissions, which keeps a callback until the runtime request, the
 * rationale dialog or the settings screen answers. Menu flags are set in updateLocationFlags and
 * applied in onPrepareOptionsMenu after invalidateOptionsMenu.
 */
package code.ui.main_section_manager._self

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v4.view.MenuItemCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.InputType
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import code.SuperCleanerApp
import code.data.ActionMenuItem
import code.data.FileItem
import code.data.InteractivePath
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.PresenterFragment
import code.ui.dialogs.SimpleDialog
import code.ui.dialogs.TextEditDialog
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.IMultimedia
import code.utils.interfaces.ISelectedMenu
import code.utils.managers.ISdCardPermission
import code.utils.managers.SdCardPermissionManager
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.simplemobiletools.commons.extensions.getFilenameFromPath
import com.simplemobiletools.commons.extensions.getParentPath
import com.simplemobiletools.commons.extensions.isAStorageRootFolder

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

import kotlinx.android.synthetic.main.fragment_section_manager.*

import vom.cleanfm.R

import java.io.File
import javax.inject.Inject

/**
 * Start path, pending action and back-to-root flag are set by create through plain fields, not an
 * arguments Bundle, so they are lost if the system recreates the fragment with its no-arg
 * constructor.
 */
@SuppressLint("ValidFragment")
class SectionManagerFragment : PresenterFragment(), SearchView.OnQueryTextListener, SectionManagerContract.View, IModelView.Listener, IMultimedia, ISdCardPermission {

    @Inject
    override lateinit var presenter: SectionManagerContract.Presenter

    /**
     * Used both as the log tag and as the value returned by getTAG.
     */
    private val screenTag: String = SectionManagerFragment::class.java.simpleName

    override fun getLayoutId() = R.layout.fragment_section_manager

    private var recyclerView: RecyclerView? = null
    /**
     * Not created here: it is taken from the child's recycler in setupRecycler, so it stays null
     * until a child has registered and every use is null-safe.
     */
    private var adapter: FlexibleAdapter<IFlexible<*>>? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var floatingButton: FloatingActionButton? = null

    /**
     * Holds the last title set with isSavePath true; it is restored when selection mode ends,
     * while "selected/total" counters are only shown, never saved here.
     */
    private var title: String = ""
    private var path: String? = null
    private var startPath: String? = null
    private var pendingAction: Int? = null
    /**
     * Starts from create and is then overwritten by each setupRecycler call's isPath; when true,
     * back trims the stack to its first entry instead of popping one.
     */
    private var backToRoot: Boolean? = false
    /**
     * Section code of the child that last called setupRecycler; it decides search visibility,
     * whether folder creation is offered and which folder path is used.
     */
    private var locationType: Int? = 0
    /**
     * Forwarded unchanged to presenter.createDirectory when a folder is created.
     */
    private var cloudData: String = ""

    private var searchView: SearchView? = null
    private var searchMenuItem: MenuItem? = null
    /**
     * A query that arrives before the search menu item exists; initSearchView replays it once the
     * SearchView is built.
     */
    private var pendingQuery: String? = null
    /**
     * Non-empty only while a search filter is applied; on leaving selection mode it triggers a
     * reload of the current child to restore the unfiltered list.
     */
    private var filterText: String = ""

    /**
     * These three flags are written by updateLocationFlags and read only by onPrepareOptionsMenu,
     * so they take effect after invalidateOptionsMenu.
     */
    private var searchVisible = false
    private var inSelectionMode = false
    private var createFolderEnabled = false
    /**
     * Survives the asynchronous permission flow; each checkPermissions call replaces it, and it is
     * invoked with true on grant or false when a permission dialog is declined.
     */
    private var permissionCallback: ((Boolean) -> Unit)? = null

    /**
     * Request codes for the direct request, the request after the rationale dialog, and the return
     * from app settings.
     */
    private val requestStoragePermission = 1
    private val requestWritePermission = 2
    private val requestSettings = 3

    fun getTAG(): String = screenTag

    override fun getLogTag(): String = screenTag

    /**
     * Returns the host activity, which is null while the fragment is detached.
     */
    override fun getContext(): FragmentActivity? {
        return activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)
        trackScreen()

        llMenuAction.listener = this
        llMenuAction.model = ActionMenuItem(ArrayList())
        // Removes any earlier root entry and everything above it, so running initData again does
        // not stack a second root over the old one.
        childFragmentManager.popBackStack(rootTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Local copy so the nullable var can be smart-cast after the emptiness check.
        val startPath = startPath
        // With no start path the root section (code 0) is pushed under rootTag; otherwise section
        // 27 opens at the path, named after its parent folder, e.g.
        // "/storage/emulated/0/Download/a.jpg" gives parent "/storage/emulated/0/Download" and
        // name "Download".
        if (startPath.isNullOrEmpty()) {
            replaceFragment(MultimediaFragment.create(0, null, this), rootTag)
        } else {
            val name = startPath.getParentPath().getFilenameFromPath()
            replaceFragment(MultimediaFragment.create(27, startPath, this, name, ""), null)
        }
        // An action passed to create opens after the base child; code 28 also gets the
        // downloaded-wallpaper folder as its path.
        pendingAction?.let {
            if (it == 28) {
                openFragment(it, StorageTools.getDownloadedWallpaperDiePath())
            } else {
                openFragment(it)
            }
        }
    }

    /**
     * The toolbar title saved by setToolbarTitle, empty until a child registers.
     */
    override fun getFragmentName(): String
            = title

    /**
     * Action codes: 0 delete, 3 copy, 1 rename, 2 share, -1 move, 4 details. Rename and details
     * need exactly one selected file, and both reuse the rename error text when more than one is
     * selected.
     */
    override fun onModelChanged(action: Int, model: Any) {
        // Each branch reads the selection fresh from the adapter; an empty selection only shows a
        // toast, and action codes not listed here are ignored.
        when (action) {
            0 -> {
                val selectedFiles = getSelectedFiles()
                if (selectedFiles.isEmpty()) {
                    Tools.showToast(Res.string(R.string.text_error_no_files_selected))
                    return
                }
                FileWorkActivity.startDelete(this, selectedFiles)
            }
            1 -> {
                val selectedFiles = getSelectedFiles()
                when {
                    selectedFiles.isEmpty() -> Tools.showToast(Res.string(R.string.text_error_no_files_selected))
                    selectedFiles.size > 1 -> Tools.showToast(Res.string(R.string.text_error_rename_few_files))
                    else -> FileWorkActivity.startRename(this, selectedFiles[0])
                }
            }
            4 -> {
                val selectedFiles = getSelectedFiles()
                when {
                    selectedFiles.isEmpty() -> Tools.showToast(Res.string(R.string.text_error_no_files_selected))
                    selectedFiles.size > 1 -> Tools.showToast(Res.string(R.string.text_error_rename_few_files))
                    else -> FileWorkActivity.startDetails(this, selectedFiles[0])
                }
            }
            3 -> {
                val selectedFiles = getSelectedFiles()
                if (selectedFiles.isEmpty()) {
                    Tools.showToast(Res.string(R.string.text_error_no_files_selected))
                    return
                }
                FileWorkActivity.startCopy(this, selectedFiles)
            }
            -1 -> {
                val selectedFiles = getSelectedFiles()
                if (selectedFiles.isEmpty()) {
                    Tools.showToast(Res.string(R.string.text_error_no_files_selected))
                    return
                }
                FileWorkActivity.startMove(this, selectedFiles)
            }
            2 -> {
                val selectedFiles = getSelectedFiles()
                if (selectedFiles.isEmpty()) {
                    Tools.showToast(Res.string(R.string.text_error_no_files_selected))
                    return
                }
                // Any selected directory on internal storage or the SD card cancels the whole
                // share with one toast; the return inside forEach leaves onModelChanged, since
                // forEach is inline.
                selectedFiles.forEach {
                    val file = File(it.path)
                    if (file.isDirectory && (StorageTools.isOnInternalStorage(it.path) || StorageTools.isOnSdCard(it.path))) {
                        Tools.showToast(Res.string(R.string.text_error_cannot_send_folder))
                        return
                    }
                }
                presenter.shareFiles2(selectedFiles)
            }
        }
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    /**
     * Back is handled in order: an open search collapses first, then selection mode (adapter mode
     * 2) is left, and only then is the child stack changed.
     */
    fun onBackPressedInternal() {
        searchView?.let {
            if (!it.isIconified) {
                it.isIconified = true
                return
            }
        }
        if (adapter?.mode == 2) {
            setLoading(false)
            return
        }
        // Reads the entry below the top, so at least two back-stack entries are expected; when
        // that entry is the root, the host menu is reset to the root position (code 0, position
        // 3).
        if (rootTag == childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 2).name) {
            updateMenuSelection(0)
        }
        // With backToRoot true, setSpanCount(1) pops everything above the first entry, e.g. [root,
        // A, B] becomes [root], instead of popping only B.
        if (backToRoot == null || backToRoot == false) {
            childFragmentManager.popBackStack()
        } else {
            setSpanCount(1)
        }
    }

    /**
     * Pops the top child so the one below shows again; any exception from the pop is logged
     * instead of thrown.
     */
    override fun reload() {
        try {
            childFragmentManager.popBackStack()
        } catch (e: Throwable) {
            Tools.logE(getTAG(), "onPressBack", e)
        }
    }

    override fun getFragmentTransaction(): FragmentTransaction? {
        return beginFragmentTransaction()
    }

    override fun getPackageManager(): PackageManager? {
        return activity?.packageManager
    }

    /**
     * Starts the activity only while the fragment is added, resumed and attached, and runs the
     * call through Tools.tryDo.
     */
    override fun startIntentForResult(intent: Intent, requestCode: Int) {
        if (isAdded && isResumed && activity != null) {
            Tools.tryDo({ startActivityForResult(intent, requestCode) })
        }
    }

    /**
     * Receives the code given to SdCardPermissionManager.requestPermission in openRootSection,
     * openFolderSection or openFilesPc and resumes that action; sections 5 and 14 open here with
     * empty path and name.
     */
    override fun handlePermissionResult(openCode: Int) {
        when (openCode) {
            6 -> FilesPCActivity.open(this)
            5 -> replaceFragment(MultimediaFragment.create(5, "", this, "", ""))
            14 -> replaceFragment(MultimediaFragment.create(14, "", this, "", ""))
        }
    }

    /**
     * Section 0 clears the whole stack (setSpanCount(0) pops from index 0 inclusive) and pushes a
     * fresh root with no permission check; file sections are cut back to the first entry before
     * the permission check, e.g. type 3 selects menu position 15, trims to [first], then opens
     * section 3 once permission is granted.
     */
    override fun openFragment(type: Int, path: String?, name: String?, cloudData: String?) {
        updateMenuSelection(type)

        if (isRootSection(type)) {
            setSpanCount(0)
            replaceFragment(MultimediaFragment.create(type, path, this, name, cloudData))
            return
        }
        if (isFileSection(type)) setSpanCount(1)
        // The callback only acts on true; a refusal leaves the trimmed stack as it is.
        checkPermissions { hasAll ->
            if (hasAll) {
                when (type) {
                    14 -> openRootSection()
                    28 -> openPathSection(path, name)
                    5 -> openFolderSection(path, name, cloudData)
                    6 -> openFilesPc()
                    else -> replaceFragment(MultimediaFragment.create(type, path, this, name, cloudData))
                }
            }
        }
    }

    /**
     * Maps a section code to a position in the host activity's menu, e.g. 28 becomes 18; unmapped
     * codes give -1 and leave the selection untouched, and nothing happens if the activity is not
     * an ISelectedMenu.
     */
    private fun updateMenuSelection(openCode: Int) {
        val menu = activity as? ISelectedMenu ?: return
        val position = when (openCode) {
            0 -> 3
            1 -> 12
            2 -> 13
            3 -> 15
            4 -> 14
            5 -> 16
            6 -> 17
            13 -> 10
            14 -> 11
            28 -> 18
            else -> -1
        }
        if (position != -1) menu.onMenuPositionSelected(position)
    }

    /**
     * Before the menu exists the query is only stored; afterwards the search item expands and
     * setQuery with submit true runs onQueryTextSubmit, which applies the filter.
     */
    override fun onQueryChanged(query: String) {
        if (searchMenuItem == null) {
            pendingQuery = query
            return
        }
        pendingQuery = null
        searchMenuItem?.expandActionView()
        searchView?.setQuery(query, true)
    }

    /**
     * A single item is refreshed in place; null redraws the whole list.
     */
    override fun showFileInfo(info: FileItemInfo?) {
        if (info != null) adapter?.updateItem(info) else adapter?.notifyDataSetChanged()
    }

    /**
     * When an external SD card is present without granted access, the request is made with this
     * section's code and the section opens later in handlePermissionResult; the same pattern is
     * used for codes 5 and 6 below.
     */
    private fun openRootSection() {
        if (StorageTools.hasExternalSDCard() && !SdCardPermissionManager.getInstance(this).hasPermission()) {
            SdCardPermissionManager.getInstance(this).requestPermission(14)
        } else {
            replaceFragment(MultimediaFragment.create(14, "", this, "", ""))
        }
    }

    private fun openFolderSection(path: String?, folderName: String?, cloudData: String?) {
        if (StorageTools.hasExternalSDCard() && !SdCardPermissionManager.getInstance(this).hasPermission()) {
            SdCardPermissionManager.getInstance(this).requestPermission(5)
        } else {
            replaceFragment(MultimediaFragment.create(5, path, this, folderName, cloudData))
        }
    }

    /**
     * isPath true makes the child report back-to-root, so back from it returns to the first entry.
     */
    private fun openPathSection(path: String?, text: String?) {
        replaceFragment(MultimediaFragment.create(28, path, this, text, isPath = true))
    }

    fun openFilesPc() {
        if (StorageTools.hasExternalSDCard() && !SdCardPermissionManager.getInstance(this).hasPermission()) {
            SdCardPermissionManager.getInstance(this).requestPermission(6)
        } else {
            FilesPCActivity.open(this)
        }
    }

    /**
     * Called by each child when its views are ready; the child must pass a recycler whose adapter
     * is a FlexibleAdapter, because the cast is not null-safe.
     */
    override fun setupRecycler(
            swipe: SwipeRefreshLayout?,
            recycler: RecyclerView?,
            fab: FloatingActionButton?,
            type: Int?,
            title: String,
            path: String,
            cloudData: String,
            isPath: Boolean?
    ) {
        this.swipeLayout = swipe
        this.recyclerView = recycler
        this.floatingButton = fab
        this.adapter = recyclerView?.adapter as FlexibleAdapter<IFlexible<*>>
        this.backToRoot = isPath
        this.locationType = type
        this.cloudData = cloudData
        this.path = path

        // Saves the child's title, then setLoading(false) clears any selection state left from the
        // previous child and recomputes menu flags for the new location.
        setToolbarTitle(title, true)
        setLoading(false)
    }

    /**
     * SdCardPermissionManager consumes its own request codes first; the copy result leaves
     * selection mode and is forwarded to the current child.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (SdCardPermissionManager.getInstance(this).onActivityResult(requestCode, resultCode, data)) {
            return
        }
        if (requestCode == ActivityRequestCode.COPY_ACTIVITY.code) {
            setLoading(false)
            val fragment = childFragmentManager.findFragmentById(code.R.id.flManagerContainer)
            if (fragment is MultimediaFragment) fragment.onActivityResult(requestCode, resultCode, data)
        }
        // After returning from app settings the callback runs only if both storage permissions are
        // now granted; a still-denied state invokes nothing.
        if (requestCode == requestSettings) {
            if (hasStoragePermission()) permissionCallback?.invoke(true)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Toggles one item; a count of 0 leaves selection mode, otherwise the unsaved title shows
     * selected over FileItemInfo items, e.g. 2 of 7 files gives "2/7".
     */
    override fun setPosition(position: Int) {
        adapter?.toggleSelection(position)
        val selectedPosition = adapter?.selectedItemCount
        if (selectedPosition == 0) {
            setLoading(false)
        } else {
            setToolbarTitle(selectedPosition.toString() + "/" + adapter?.currentItems?.filterIsInstance<FileItemInfo>()?.size, false)
        }
    }

    /**
     * In FlexibleAdapter mode 2 is multi-select and 0 is idle; every wrapper's selectedMode is
     * switched to match so rows draw their check state, then the list is redrawn.
     */
    override fun setLoading(isLoading: Boolean) {
        adapter?.mode = if (isLoading) 2 else 0
        adapter?.let { adapter ->
            adapter.currentItems.forEach {
                (it as? FileItemInfo)?.let { item ->
                    (item.model as? FileItemWrapper)?.let { wrapper ->
                        wrapper.selectedMode = if (isLoading) 1 else 0
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }
        // Flags must be updated before invalidateOptionsMenu at the end, since
        // onPrepareOptionsMenu reads them.
        val type = locationType
        updateLocationFlags(isLoading, type)
        updateListMargin(isLoading)
        swipeLayout?.isEnabled = !isLoading

        if (isLoading) {
            llMenuAction?.visibility = View.VISIBLE
            // With a search active, the filtered items become the adapter's data set and the
            // filter is cleared, so selection and select-all count only matches, e.g. 3 of 10
            // files matching "jp" leaves a data set of 3.
            if (filterText.isNotEmpty()) {
                val list = adapter?.currentItems?.filterIsInstance<FileItemInfo>()?.filter {
                    (it.model as? FileItemWrapper)?.file?.name?.contains(filterText, ignoreCase = true) == true
                }
                adapter?.updateDataSet(list)
                adapter?.notifyDataSetChanged()
                adapter?.setFilter("")
                adapter?.filterItems()
            }
        } else {
            llMenuAction?.visibility = View.GONE
            adapter?.clearSelection()
            setToolbarTitle(title, true)
            // Because the data set was replaced by the filtered list, the current child reloads to
            // restore all items before filterText is cleared.
            if (filterText.isNotEmpty()) {
                val frag = childFragmentManager.findFragmentById(code.R.id.flManagerContainer)
                if (frag is MultimediaFragment) if (frag.isAdded && activity != null) frag.reload(true)
                filterText = ""
            }
        }
        activity?.invalidateOptionsMenu()
    }

    /**
     * Filtering is skipped during selection mode and when the text is unchanged; pull-to-refresh
     * stays off while any filter is active.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        adapter?.let {
            if (it.hasNewFilter(newText) && !inSelectionMode) {
                it.setFilter(newText)
                it.filterItems()
                filterText = newText
            }
            swipeLayout?.isEnabled = !it.hasFilter()
        }
        return true
    }

    /**
     * Submitting applies the same filter as typing.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return onQueryTextChange(query)
    }

    /**
     * setOptionalIconsVisible is a restricted support-library call that shows icons in the
     * overflow menu; the search view is set up after inflation because it looks up action_search.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }
        inflater.inflate(R.menu.menu_manager, menu)
        super.onCreateOptionsMenu(menu, inflater)
        initSearchView(menu)
    }

    /**
     * Keeps the SearchView in step with the adapter: no filter collapses it, an active filter
     * re-expands it with the filter text without focus; it is built here if onCreateOptionsMenu
     * has not done so.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        if (searchView != null) {
            adapter?.let { adapter ->
                if (!adapter.hasFilter()) {
                    Tools.logE(getTAG(), "onPrepareOptionsMenu Clearing SearchView!")
                    searchView?.isIconified = true
                } else {
                    menu?.findItem(code.R.id.action_search)?.expandActionView()
                    searchView?.setQuery(adapter.getFilter(String::class.java), false)
                    searchView?.clearFocus()
                }
            }
        } else {
            initSearchView(menu)
        }
        // Custom action views do not dispatch to onOptionsItemSelected by themselves, so each
        // FrameLayout click is forwarded there.
        val cancel = menu?.findItem(code.R.id.action_cancel)
        (cancel?.actionView as? FrameLayout)?.setOnClickListener { cancel.let { onOptionsItemSelected(it) } }
        val selectAll = menu?.findItem(code.R.id.action_select_all)
        (selectAll?.actionView as? FrameLayout)?.setOnClickListener { selectAll.let { onOptionsItemSelected(it) } }
        val createFolder = menu?.findItem(code.R.id.action_create_folder)
        (createFolder?.actionView as? FrameLayout)?.setOnClickListener { createFolder.let { onOptionsItemSelected(it) } }
        updateMenuVisibility(menu, searchVisible, inSelectionMode, createFolderEnabled)
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Select-all uses its action view's selected state as a toggle: selected clears to "0/n",
     * unselected selects all and shows "n/n", n counting only FileItemInfo items.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            code.R.id.action_select_all -> {
                val size = adapter?.currentItems?.filterIsInstance<FileItemInfo>()?.size.toString()
                val str = if (item!!.actionView.isSelected) {
                    adapter?.clearSelection()
                    "0/$size"
                } else {
                    adapter?.selectAll()
                    "$size/$size"
                }
                item.actionView.isSelected = (!item.actionView.isSelected)
                setToolbarTitle(str, false)
            }
            code.R.id.action_cancel -> setLoading(false)
            // The target folder comes from getCurrentFolderPath, which may be empty and is then
            // rejected by createFolder.
            code.R.id.action_create_folder -> createFolder(getCurrentFolderPath())
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends one analytics event through Tools.trackEvent with the section manager screen name,
     * screen category and label.
     */
    private fun trackScreen() {
        val app = activity?.application
        val name = Action.getName()
        val bundle = Bundle()
        bundle.putString("screenName", ScreenName.getSectionManager())
        bundle.putString("category", Category.getScreenCategory())
        bundle.putString("label", ScreenName.getSectionManager())
        Tools.trackEvent(app, activity as Activity?, name, bundle)
    }

    companion object {

        /**
         * Tag of the root back-stack entry, used by initData to clear it and by back handling to
         * detect it.
         */
        private val rootTag = "root_fragment"

        /**
         * The new fragment gets path as start path, action as pending action and isPath as
         * back-to-root; they are used when initData runs.
         */
        fun create(path: String? = null, action: Int? = null, isPath: Boolean? = false): SectionManagerFragment {
            val page = SectionManagerFragment()
            page.configure(path, action, isPath)
            return page
        }
    }

    private fun configure(startPath: String?, pendingAction: Int?, backToRoot: Boolean?): SectionManagerFragment {
        this.startPath = startPath
        this.pendingAction = pendingAction
        this.backToRoot = backToRoot
        return this
    }

    /**
     * Every child gets a back-stack entry so popping reveals the previous one; only root entries
     * carry a tag.
     */
    private fun replaceFragment(fragment: BaseFragment, tag: String? = null) {
        childFragmentManager.beginTransaction()
                .replace(code.R.id.flManagerContainer, fragment)
                .addToBackStack(tag)
                .commit()
    }

    /**
     * Rebuilds the whole stack from a breadcrumb: all entries are cleared, a root is pushed, then
     * one child per path item, storage root folders as 13 and others as 16; withoutLastPath skips
     * the final item, e.g. 4 items push 3.
     */
    override fun setListPaths(listPaths: InteractivePath, withoutLastPath: Boolean, withReverse: Boolean) {
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        replaceFragment(MultimediaFragment.create(0, null, this), rootTag)
        val size: Int = if (withoutLastPath) listPaths.pathItems.size - 1 else listPaths.pathItems.size
        for (i in 0 until size) {
            val modelItem = listPaths.pathItems[i]
            replaceFragment(MultimediaFragment.create(
                    if (SuperCleanerApp.appContext.isAStorageRootFolder(modelItem.path)) {
                        13
                    } else {
                        16
                    },
                    modelItem.path,
                    this,
                    modelItem.name,
                    isPath = withReverse
            ))
        }
    }

    /**
     * Pops the back-stack entry at index type and every entry above it, e.g. 4 entries with type 1
     * leave only entry 0; nothing happens when there are not more than type entries.
     */
    override fun setSpanCount(type: Int) {
        if (childFragmentManager.backStackEntryCount > type) {
            val tag = childFragmentManager.getBackStackEntryAt(type)
            childFragmentManager.popBackStack(tag.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * Reloads the visible child, then toasts either the folder-created text with the name or a
     * generic success message.
     */
    override fun showMessage(nameDir: String?) {
        val fragment = childFragmentManager.findFragmentById(code.R.id.flManagerContainer)
        if (fragment is MultimediaFragment) if (fragment.isAdded && activity != null) fragment.reload(true)
        val message = if (!nameDir.isNullOrEmpty()) {
            getString(R.string.create_folder_success_dialog_title, nameDir)
        } else {
            getString(R.string.message_success_action)
        }
        Tools.showToast(message)
    }

    /**
     * Both expand listeners return true so the search item may open and close; the IME shows Done
     * without going full screen, and a pending query is replayed only after this fragment is the
     * query listener.
     */
    private fun initSearchView(menu: Menu?) {
        Tools.logE(getTAG(), "onCreateOptionsMenu setup SearchView!")
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchMenuItem = menu?.findItem(code.R.id.action_search)
        searchMenuItem?.let {
            MenuItemCompat.setOnActionExpandListener(it, object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    return true
                }
            })
            searchView = MenuItemCompat.getActionView(searchMenuItem) as SearchView
            searchView?.inputType = InputType.TYPE_TEXT_VARIATION_FILTER
            searchView?.imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_FULLSCREEN
            searchView?.queryHint = getString(R.string.action_search)
            searchView?.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
            searchView?.setOnQueryTextListener(this)
            val query = pendingQuery
            if (!query.isNullOrEmpty()) onQueryChanged(query)
        }
    }

    /**
     * Cancel is shown together with select-all, since both belong to selection mode.
     */
    private fun updateMenuVisibility(menu: Menu?, search: Boolean?, selectAll: Boolean?, createFolder: Boolean?) {
        menu?.findItem(code.R.id.action_search)?.isVisible = search == true
        menu?.findItem(code.R.id.action_select_all)?.isVisible = selectAll == true
        menu?.findItem(code.R.id.action_cancel)?.isVisible = selectAll == true
        menu?.findItem(code.R.id.action_create_folder)?.isVisible = createFolder == true
    }

    /**
     * The bottom margin equals the action bar height in selection mode so the last rows are not
     * hidden; new params are copied from the current ones before the change.
     */
    private fun updateListMargin(isLoading: Boolean) {
        recyclerView?.let {
            val params = FrameLayout.LayoutParams(it.layoutParams)
            params.bottomMargin = if (isLoading) Res.getResources().getDimension(R.dimen.height_bottom_selected_item_action_menu).toInt() else 0
            it.layoutParams = params
            it.requestLayout()
        }
        updateFabPosition(isLoading)
    }

    /**
     * Only titles with isSavePath true are kept for restoring; the host activity shows every
     * title.
     */
    private fun setToolbarTitle(name: String, isSavePath: Boolean) {
        if (isSavePath) title = name
        (activity as? ISelectedMenu)?.onMenuSelected(name)
    }

    /**
     * Section 17 keeps the previous flags; elsewhere search shows only outside the root (0) and
     * outside selection mode, and selection mode also drives select-all and cancel.
     */
    private fun updateLocationFlags(isLoading: Boolean, type: Int?) {
        if (type == 17) return

        searchVisible = type != 0 && !isLoading
        createFolderEnabled = hasStoragePermissionLocation()
        inSelectionMode = isLoading
    }

    /**
     * Maps selected positions to their FileItem; positions whose item carries no FileItemWrapper
     * file are skipped.
     */
    private fun getSelectedFiles(): ArrayList<FileItem> {
        val result = arrayListOf<FileItem>()
        adapter?.selectedPositions?.forEach { number ->
            val selectedItem = adapter?.getItem(number)
            (((selectedItem as FileItemInfo?)?.model as? FileItemWrapper)?.file)?.let { item ->
                result.add(item)
            }
        }
        return result
    }

    /**
     * Folder creation is offered only for sections 16, 13, 14 and 25.
     */
    private fun hasStoragePermissionLocation(): Boolean {
        return locationType == 16
            || locationType == 13
            || locationType == 14
            || locationType == 25
    }

    /**
     * Only a visible FAB moves: selection mode adds the action bar height to its current bottom
     * margin, and leaving resets it to margin_fab.
     */
    private fun updateFabPosition(isLoading: Boolean) {
        floatingButton?.let { fab ->
            if (fab.visibility == View.VISIBLE) {
                val params = fab.layoutParams as? ViewGroup.MarginLayoutParams
                params?.setMargins(
                        params.leftMargin,
                        params.topMargin,
                        params.rightMargin,
                        if (isLoading) {
                            resources.getDimension(R.dimen.height_bottom_selected_item_action_menu).toInt() + params.bottomMargin
                        } else {
                            resources.getDimension(R.dimen.margin_fab).toInt()
                        })
                floatingButton?.layoutParams = params
                floatingButton?.invalidate()
            }
        }
    }

    /**
     * An empty path gives a toast formatted with an empty name and a trailing pair of double
     * quotes removed; otherwise a dialog asks for the name and confirm passes it with cloudData to
     * presenter.createDirectory.
     */
    private fun createFolder(path: String) {
        if (path.isEmpty()) {
            Tools.showToast(Res.string(R.string.text_could_not_create_folder, "").removeSuffix("\"\""))
            return
        }
        val dialog = TextEditDialog()
        dialog.setHeaderRes(R.string.create_folder_dialog_title)
        dialog.setHintRes(R.string.create_folder_dialog_hint)
        dialog.setCurrentFolderPath(path)
        dialog.setListener(object : TextEditDialog.CreateFolderDialogListener {
            override fun onConfirm(dialog: TextEditDialog) {
                val name = dialog.getText()
                if (path.isNotEmpty()) {
                    presenter.createDirectory(path, name, cloudData)
                }
            }

            override fun onCancel(dialog: TextEditDialog) {
            }
        })
        // Shown with the parent fragment manager, not childFragmentManager, so it does not enter
        // the child back stack.
        dialog.show(fragmentManager, "createFolder")
    }

    /**
     * Sections 13 and 14 use the internal storage and SD card roots; others use the path from the
     * last setupRecycler call, or "" when none was set.
     */
    private fun getCurrentFolderPath(): String {
        return when (locationType) {
            13 -> StorageTools.getInternalStoragePathM()
            14 -> StorageTools.getSDCardPathM()
            else -> path ?: ""
        }
    }

    /**
     * Returns true and runs the callback at once when access is already granted; otherwise returns
     * false and the callback runs later, if at all, from the permission or settings result.
     */
    fun checkPermissions(callback: ((Boolean) -> Unit)?): Boolean {
        permissionCallback = callback
        if (hasStoragePermission()) {
            callback?.invoke(true)
            return true
        }
        // The rationale dialog comes first when the system asks for it; otherwise the request is
        // made directly with code 1.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionRationaleDialog()
        } else {
            requestStoragePermissions(requestStoragePermission)
        }
        return false
    }

    /**
     * Both read and write access must be granted; the activity cast assumes the fragment is
     * attached.
     */
    private fun hasStoragePermission(): Boolean {
        val context = activity as Activity
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * OK asks again with code 2; cancel toasts and reports false to the stored callback.
     */
    private fun showPermissionRationaleDialog() {
        val title = getString(R.string.text_get_permissions_dialog_title)
        val msg = getString(R.string.text_get_storage_for_manager_permissions_dialog_message)
        val ok = getString(R.string.btn_ok)
        val cancel = getString(R.string.btn_cancel)
        val label = Label.getPermissionDialog()
        SimpleDialog.show5(beginFragmentTransaction(), title, msg, ok, cancel, object : SimpleDialog.Callback {
            override fun onOkClick() {
                try {
                    requestStoragePermissions(requestWritePermission)
                } catch (e: Throwable) {
                    Tools.logCrash(getTAG(), "ERROR!! showRequestPermissionRationaleDialog()", e)
                }
            }

            override fun onSecondClick() {
                Tools.showToast(Res.string(R.string.text_permission_not_granted))
                permissionCallback?.invoke(false)
            }
        }, label = label)
    }

    /**
     * OK opens the app settings with requestSettings, whose result is checked again in
     * onActivityResult; cancel reports false.
     */
    private fun showPermissionSettingsDialog() {
        val title = getString(R.string.text_get_permissions_dialog_title)
        val msg = getString(R.string.text_get_permissions_settings_dialog_message)
        val ok = getString(R.string.btn_ok_rational_settings)
        val cancel = getString(R.string.btn_cancel)
        val label = Label.getPermissionDialog()
        SimpleDialog.show5(beginFragmentTransaction(), title, msg, ok, cancel, object : SimpleDialog.Callback {
            override fun onOkClick() {
                try {
                    Tools.openApplicationSettings(this@SectionManagerFragment, requestSettings)
                } catch (e: Throwable) {
                    Tools.logCrash(getTAG(), "ERROR!! showRequestPermissionSettingsDialog()", e)
                }
            }

            override fun onSecondClick() {
                Tools.showToast(Res.string(R.string.text_permission_not_granted))
                permissionCallback?.invoke(false)
            }
        }, label = label)
    }

    private fun requestStoragePermissions(permissionsRequestCode: Int) {
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionsRequestCode)
    }

    /**
     * Only the first grant result is checked. A denial under code 2 sets the preference flag, so a
     * later denial under code 1 leads to the settings dialog; a code 1 denial without the flag
     * only toasts and leaves the callback uninvoked.
     */
    override fun onRequestPermissionsResult(permissionsRequestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permissionsRequestCode == requestStoragePermission) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCallback?.invoke(true)
            } else if (Preferences.isReadStorageRationale) {
                showPermissionSettingsDialog()
            } else {
                Tools.showToast(Res.string(R.string.text_permission_not_granted))
            }
        } else if (permissionsRequestCode == requestWritePermission) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCallback?.invoke(true)
            } else {
                Preferences.setIsReadStorageRationale(true)
                Tools.showToast(Res.string(R.string.text_permission_not_granted))
            }
        } else {
            super.onRequestPermissionsResult(permissionsRequestCode, permissions, grantResults)
        }
    }

    /**
     * Code 0 is the root section, opened without a permission check.
     */
    private fun isRootSection(type: Int): Boolean = type == 0

    /**
     * These codes cut the stack back to its first entry before the permission check in
     * openFragment.
     */
    private fun isFileSection(type: Int): Boolean {
        return type == 4 ||
                type == 3 ||
                type == 1 ||
                type == 2 ||
                type == 6 ||
                type == 5 ||
                type == 28
    }
}
