/*
 * Shows one category of files, media or apps as a list or grid, with the category picked by the
 * integer type in the arguments bundle. The injected presenter loads items and calls back into the
 * view methods such as showItems, setItemCount and showLoadingDialog, and this fragment draws the
 * results. Navigation, selection, loading state and span counts go to the IMultimedia host
 * listener. The read* helpers load arguments lazily into fields, and setupPathView may overwrite
 * the cached path before it is handed on. A successful copy result stores copiedFiles, and the
 * next showItems uses them once to decide whether to select everything.
 */
package code.ui.main_section_manager.item

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.MimeTypeMap
import code.SuperCleanerApp
import code.data.FileItem
import code.data.InteractivePath
import code.data.ProcessInfo
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.data.adapters.interactivePathItem.InteractivePathItem
import code.data.adapters.manager.menu.top.MenuManagerTopInfo
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.ui.dialogs.FeatureApkDialog
import code.ui.dialogs.LoadingDialog
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.IMultimedia
import code.utils.setOnSingleClickListener
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.google.gson.JsonParser
import com.simplemobiletools.commons.extensions.getFilenameFromPath
import com.simplemobiletools.commons.extensions.getParentPath
import com.simplemobiletools.commons.extensions.getHumanReadablePath
import com.simplemobiletools.commons.extensions.humanizePath
import com.simplemobiletools.commons.extensions.isAStorageRootFolder
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.Serializable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_multimedia_list.*
import vom.cleanfm.R

/**
 * The listener is assigned only in newInstance and is not part of the bundle, so every use goes
 * through ?. and the call is skipped when it is null.
 */
@SuppressLint("ValidFragment")
class MultimediaFragment : BaseListFragment<IFlexible<*>>(), MultimediaContract.View, IModelView.Listener,
    FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {

    val TAG = MultimediaFragment::class.java.simpleName
    override fun getLogTag(): String = TAG
    override fun getLayoutId() = R.layout.fragment_multimedia_list
    override fun getEmptyMessage() = R.string.text_empty_list
    /**
     * Narrows the return type to the hosting FragmentActivity, which is null while the fragment is
     * detached.
     */
    override fun getContext(): FragmentActivity? = activity

    /**
     * Filled by presenterComponent.inject(this). Being lateinit, it throws if read before
     * injectPresenter has run.
     */
    @Inject
    override lateinit var presenter: MultimediaContract.Presenter
    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    /**
     * Passed to openApplicationSettings. onActivityResult has no branch for this code, so that
     * result only reaches super.
     */
    private val settingsRequestCode = 1232
    /**
     * These four cache the bundle arguments, and null means the argument has not been read yet.
     */
    private var path: String? = null
    private var multimediaType: Int? = null
    private var cloudData: String? = null
    private var fastExit: Boolean? = null
    private var listener: IMultimedia? = null
    private var loadingDialog: LoadingDialog? = null

    /**
     * Name and type pairs parsed from the copy activity result. matchCopiedFiles reads and clears
     * them on the next showItems.
     */
    private var copiedFiles: ArrayList<Pair<String, Int>>? = null
    private var openedAlbumName: String? = null

    /**
     * The title depends on the type alone, except for types 16 and 25, which derive it from the
     * path, and 22 and 27, which prefer the album name. The elvis fallback only covers null, so an
     * empty album name from the newInstance default is used as the title. Unknown types fall back
     * to the manager text.
     */
    override fun getFragmentName(): String = when (readMultimediaType()) {
        0 -> Res.getString(R.string.text_manager)
        1 -> Res.getString(R.string.text_main_section_music)
        4 -> Res.getString(R.string.text_main_section_apps)
        2 -> Res.getString(R.string.text_main_section_video)
        3 -> Res.getString(R.string.text_main_section_images)
        5 -> Res.getString(R.string.text_main_section_cloud)
        6 -> Res.getString(R.string.text_main_section_file_pc)
        15 -> Res.getString(R.string.text_downloads_files)
        16 -> getStorageTitle()
        22 -> readOpenedAlbumName() ?: Res.getString(R.string.text_main_section_images)
        27 -> readOpenedAlbumName() ?: Res.getString(R.string.text_manager)
        11 -> Res.getString(R.string.text_last_opened_files)
        10, 12, 8 -> Res.getString(R.string.text_last_created_files)
        9, 7 -> Res.getString(R.string.text_last_played_files)
        18 -> Res.getString(R.string.text_manager)
        25 -> getCloudTitle()
        13 -> Res.getString(R.string.text_internal_memory)
        14 -> Res.getString(R.string.text_flash_memory)
        28 -> Res.getString(R.string.text_main_saved_wallpapers)
        else -> Res.getString(R.string.text_manager)
    }

    /**
     * Requires TYPE_MULTIMEDIA in the arguments, because both the cast in readMultimediaType and
     * this !! throw otherwise.
     */
    override fun getCategory(): Int = readMultimediaType()!!
    override fun getPath() = readPath()
    override fun getName() = readOpenedAlbumName()
    override fun getFilter() = readCloudData()

    /**
     * Types 17, 18, 23, 24 and 26 get a single-column list. All other types get a grid whose width
     * comes from spanCount.
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return if (readMultimediaType() == 17 || readMultimediaType() == 18 ||
            readMultimediaType() == 24 || readMultimediaType() == 23 ||
            readMultimediaType() == 26) {
            SmoothScrollLinearLayoutManager(activity)
        } else {
            val manager = SmoothScrollGridLayoutManager(activity, spanCount())
            // Rows using the top menu layout take the full width, and every other item takes one
            // cell. For type 0 that means a 3-column grid with the menu header across all 3 cells.
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(i: Int): Int {
                    return if (adapter?.getItemViewType(i) == R.layout.view_manager_top_menu_2)
                        spanCount() else 1
                }
            }
            manager
        }
    }

    companion object {
        /**
         * Packs all arguments into the bundle so the read* helpers can restore them. A null or
         * empty path is stored as "".
         */
        fun newInstance(
            type: Int,
            path: String? = "",
            listener: IMultimedia,
            openedAlbumName: String? = "",
            cloudData: String? = "",
            fastExit: Boolean? = false
        ): MultimediaFragment {
            val fragment = MultimediaFragment()
            val bundle = Bundle()
            bundle.putSerializable("TYPE_MULTIMEDIA", type as Serializable)
            bundle.putSerializable("TYPE_PATH", (if (path.isNullOrEmpty()) "" else path) as Serializable?)
            bundle.putSerializable("TYPE_OPENED_ALBUM_NAME", openedAlbumName as Serializable?)
            bundle.putSerializable("TYPE_CLOUD_DATA", cloudData as Serializable?)
            bundle.putSerializable("FAST_EXIT", fastExit as Serializable?)
            fragment.arguments = bundle
            fragment.listener = listener
            return fragment
        }

        /**
         * Same as newInstance, with isPath passed through as the fastExit flag.
         */
        fun create(type: Int, path: String? = "", listener: IMultimedia, openedAlbumName: String? = "", cloudData: String? = "", isPath: Boolean? = false) = newInstance(type, path, listener, openedAlbumName, cloudData, isPath)
    }

    private fun readOpenedAlbumName(): String? {
        if (null == openedAlbumName) {
            openedAlbumName = arguments?.getSerializable("TYPE_OPENED_ALBUM_NAME") as String?
        }
        return openedAlbumName
    }

    /**
     * The cache means that once setupPathView assigns path, later calls return the rewritten value
     * instead of the bundle value.
     */
    private fun readPath(): String? {
        if (null == path) {
            path = arguments?.getSerializable("TYPE_PATH") as String?
        }
        return path
    }

    private fun readMultimediaType(): Int? {
        if (null == multimediaType) {
            // Each read* helper caches the bundle value on first use. Assigning the field
            // directly, as setupPathView does with path, overrides the bundle.
            multimediaType = arguments?.getSerializable("TYPE_MULTIMEDIA") as Int
        }
        return multimediaType
    }

    private fun readCloudData(): String? {
        if (null == cloudData) {
            cloudData = arguments?.getSerializable("TYPE_CLOUD_DATA") as String?
        }
        return cloudData
    }

    /**
     * The non-null Boolean cast requires FAST_EXIT to be stored as a non-null value, which the
     * newInstance default of false provides.
     */
    private fun readFastExit(): Boolean? {
        if (null == fastExit) {
            fastExit = arguments?.getSerializable("FAST_EXIT") as Boolean
        }
        return fastExit
    }

    /**
     * Attaches this view before the presenter starts calling back into it.
     */
    override fun onBindViews() {
        presenter.attachView(this)
    }

    /**
     * Called with the fragment's view. The swipe refresh, copy button, background, path bar and
     * host recycler setup are all configured here.
     */
    override fun initData(view: View, bundle: Bundle?) {
        super.initData(view, bundle)

        trackScreen()

        list?.itemAnimator = DefaultItemAnimator()

        list?.addItemDecoration(FlexibleItemDecoration(activity as Activity).addItemViewType(R.layout.view_file_item, 4)
                .withEdge(true))

        adapter?.setNotifyChangeOfUnfilteredItems(true)?.setNotifyMoveOfFilteredItems(true)

        // A manual refresh first sets the host's loading flag to false, then posts a reload with
        // inProgress false.
        swipe?.setOnRefreshListener {
            listener?.setLoading(false)
            reload(false)
        }
        // The copy-to-here button appears only for types 25 and 16, and only when the presenter
        // accepts the cloud data as a valid name.
        if (presenter.isValidName(readCloudData()) && (readMultimediaType() == 25 || readMultimediaType() == 16)) {
            copy_to_here_fab?.show()
        } else {
            copy_to_here_fab?.hide()
        }

        // White-background types also lose pull-to-refresh and the container padding.
        if (Tools.isWhiteBackground(readMultimediaType())) {
            swipe?.isEnabled = false
            llMultimedia?.setBackgroundColor(ContextCompat.getColor(activity!!, android.R.color.white))
            llMultimedia?.setPadding(0,0,0,0)
        } else {
            swipe?.isEnabled = true
            llMultimedia?.background = ContextCompat.getDrawable(activity!!, R.drawable.bg_gradient_main)
        }

        // Must run before setupRecycler, because it can prefix the path with
        // "dropBoxRootDirectory". readPath() below then hands the host that rewritten path.
        setupPathView()

        listener?.setupRecycler(swipe, list, copy_to_here_fab, readMultimediaType(), getFragmentName(),
                readPath() ?: "", readCloudData() ?: "", readFastExit() ?: false)

        // The copy flow's outcome arrives in onActivityResult as a COPY_ACTIVITY result carrying
        // the copied file list.
        copy_to_here_fab?.setOnSingleClickListener {
            FileWorkActivity.startCopyFrom(this, readPath(), readCloudData())
        }
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        // The empty callable's value is delivered through the main-thread scheduler. As a result,
        // presenter.refresh runs on a later main-loop pass instead of inside onResume itself.
        Observable.fromCallable {
        }.observeOn(AndroidSchedulers.mainThread()).subscribe {
            presenter.refresh()
        }
    }

    /**
     * Receives the presenter's items, closes any loading dialog and for types 0 to 3 puts the top
     * menu item first.
     */
    @SuppressLint("CheckResult")
    override fun showItems(items: List<IFlexible<*>>) {
        val fileItems = items.toMutableList()
        LoadingDialog.dismissDialog(loadingDialog)

        if (shouldShowTopMenu()) {
            fileItems.add(0, MenuManagerTopInfo(readMultimediaType()!!))
        }
        // The count includes the menu header, so 5 files on type 1 give a count of 6.
        showItems(fileItems.toMutableList(), fileItems.size)

        // The host's loading flag is set to true only outside selection mode.
        if (listener?.isSelectionMode() == false) {
            listener?.setLoading(true)
        }

        // When a copied file reappears with a different type, selectAll(true) runs 1500 ms later
        // on the main thread. That is the same as reload(true).
        if (matchCopiedFiles(fileItems)) {
            Completable.timer(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe {
                list?.post {
                    presenter.selectAll(true)
                }
            }
        }
    }

    /**
     * Builds the breadcrumb from the current path. It walks upward from the deepest folder, then
     * reverses so the root comes first.
     */
    private fun setupPathView() {
        try {
            if (Tools.needShowInteractivePath(readMultimediaType())) {
                // Paths starting with "/" whose cloud data passes Tools.isDropBox get the
                // "dropBoxRootDirectory" prefix, so the walk stops at that root entry. Because the
                // rewritten path no longer starts with "/", the prefix is added only once even if
                // this method runs again.
                if (readPath()!!.startsWith("/")) {
                    // The non-null cast needs TYPE_CLOUD_DATA here. If it is null, the catch below
                    // hides the bar.
                    val data = arguments?.getSerializable("TYPE_CLOUD_DATA") as String
                    if (Tools.isDropBox(data)) {
                        path = "dropBoxRootDirectory" + readPath()
                    }
                }
                var parentPath = readPath()!!
                // Caps the loop at the number of "/"-separated parts. "/a/b/c" splits into 4
                // parts, so at most 4 crumbs are added.
                val howManyParentFolders = readPath()!!.split(Regex("/")).size
                val items = ArrayList<InteractivePathItem>()
                // Walk up from the current folder until a storage or cloud root is reached
                for (i in 1..howManyParentFolders) {
                    // A storage root, or one of the two cloud root names, ends the walk with a
                    // labelled crumb. Otherwise the folder name is added and the walk moves to the
                    // parent.
                    if (SuperCleanerApp.appContext.isAStorageRootFolder(parentPath)) {
                        items.add(
                            InteractivePathItem(
                                SuperCleanerApp.appContext.getHumanReadablePath(parentPath), parentPath
                            )
                        )
                        break
                    } else if (parentPath == "dropBoxRootDirectory") {
                        items.add(InteractivePathItem(Res.getString(R.string.drop_box_name), parentPath))
                        break
                    } else if (parentPath == "oneDriveRootDirectory") {
                        items.add(InteractivePathItem(Res.getString(R.string.one_drive_name), parentPath))
                        break
                    }
                    items.add(InteractivePathItem(parentPath.getFilenameFromPath(), parentPath))
                    parentPath = parentPath.getParentPath()
                }
                items.reverse()
                bindPathView(InteractivePath(items))
                pathView.visibility = View.VISIBLE
                // Types 27 and 28 also pass the crumbs to the host, with the boolean set to true
                // only for type 27.
                if (readMultimediaType() == 27 || readMultimediaType() == 28) {
                    listener?.setListPaths(InteractivePath(items), readMultimediaType() == 27, readFastExit() == true)
                }
            } else {
                pathView.visibility = View.GONE
            }
        } catch (ex: Throwable) {
            pathView.visibility = View.GONE
            Tools.logCrash(TAG, "!!ERROR setupPathView()", ex)
        }
    }

    /**
     * Registering this fragment as the listener routes breadcrumb taps and other model events to
     * onModelChanged.
     */
    private fun bindPathView(path: InteractivePath) {
        pathView.listener = this
        pathView.model = path
        pathView.scrollToEnd()
    }

    override fun openNextFragment(type: Int, path: String?, albumName: String?, cloudData: String?) {
        listener?.openFragment(type, path, albumName, cloudData)
    }

    override fun setPath(query: String) {
        listener?.onQueryChanged(query)
    }

    /**
     * Handles events by modelType. Type 1 is a crumb tap, type 3 opens a fragment and type 5
     * locates an item in the adapter.
     */
    override fun onModelChanged(modelType: Int, model: Any) {
        when (modelType) {
            1 -> {
                // Taps on "/" or on the current folder are ignored.
                if (model is InteractivePathItem && model.path != "/" && model.path != getPath()) {
                    val currentPath = SuperCleanerApp.appContext.humanizePath(model.path)
                    // The value passed to the host is the part count of the humanized path plus 1
                    // on device storage or plus 2 on cloud paths. A humanized "a/b" gives 3
                    // locally and 4 on cloud.
                    val spanCount = currentPath.split(Regex("/")).size +
                            if (!StorageTools.isOnCloud(model.path)) 1 else 2
                    listener?.setSpanCount(spanCount)
                }
            }
            // An Int model is treated as a fragment type, and a String model opens type 16 at that
            // path.
            3 -> {
                if (model is Int) {
                    listener?.openFragment(model)
                } else if (model is String) {
                    listener?.openFragment(16, model)
                }
            }
            5 -> {
                // Reports the position of every adapter entry whose model equals the given
                // wrapper, but only while the adapter is in mode 2.
                adapter?.currentItems?.forEachIndexed { index, flexible ->
                    if (flexible is FileItemInfo && model is FileItemWrapper && model == flexible.model) {
                        if (adapter?.mode == 2 && index != -1) {
                            listener?.setPosition(index)
                        }
                    }
                }
            }
        }
    }

    /**
     * The parameter is a string resource id. The list is emptied with count 0 and the id is shown
     * as a toast.
     */
    override fun setItemCount(title: Int) {
        LoadingDialog.dismissDialog(loadingDialog)
        showItems(emptyList<IFlexible<*>>().toMutableList(), 0)
        Tools.showToast(Res.getString(title))
    }

    override fun refreshList() {
        LoadingDialog.dismissDialog(loadingDialog)
        listener?.reload()
    }

    /**
     * When clean is true, the dialog is shown, with the previous instance passed in, and
     * onCancelled forwards to the callback if there is one. When clean is false, it is dismissed.
     * The stored instance is what showItems, setItemCount and refreshList dismiss.
     */
    override fun showLoadingDialog(clean: Boolean, callBack: (() -> Unit)?) {
        if (clean) {
            loadingDialog = if (callBack != null) {
                LoadingDialog.showDialog(loadingDialog, beginFragmentTransaction(), "", object : LoadingDialog.Companion.Callback {
                    override fun onCancelled() {
                        callBack()
                    }
                })
            } else {
                LoadingDialog.showDialog(loadingDialog, beginFragmentTransaction(), "", null)
            }
        } else {
            LoadingDialog.dismissDialog(loadingDialog)
        }
    }

    /**
     * Shows the APK dialog. The installed flag is computed once when the dialog opens, and the
     * callbacks receive that value.
     */
    override fun showFileItem(apkInfo: FileItem) {
        val apkPackage = apkInfo.appPackage
        val apkPath = apkInfo.path
        activity?.let { fragmentActivity ->
            val appInstalled = Tools.isAppInstalled(fragmentActivity, apkPackage)
            FeatureApkDialog.show(beginFragmentTransaction(), apkPackage, apkPath, appInstalled, object : FeatureApkDialog.Callback() {
                // The app is launched only if it is installed and Tools.canLaunchApp accepts it.
                // Otherwise nothing happens.
                override fun onOpenApp(apkPackage: String, apkPath: String?, appInstalled: Boolean) {
                    try {
                        val activity = activity
                        if (activity != null) {
                            if (appInstalled) {
                                if (Tools.canLaunchApp(this@MultimediaFragment.getContext(), apkPackage)) {
                                    FileTools.launchApk(activity, apkPackage, this@MultimediaFragment)
                                }
                            }
                        }
                    } catch (th: Throwable) {
                        Tools.showToast(getString(R.string.error_message_open_app), true)
                    }

                }

                // An installed app opens its settings screen with settingsRequestCode. Otherwise
                // the store page is opened.
                override fun onAppSettings(apkPackage: String, appInstalled: Boolean) {
                    try {
                        val activity = activity
                        if (activity != null) {
                            if (appInstalled) {
                                Tools.openApplicationSettings(this@MultimediaFragment, settingsRequestCode, apkPackage)
                            } else {
                                Tools.openPlayMarketApp(activity, apkPackage, -1)
                            }
                        }
                    } catch (th: Throwable) {
                        Tools.logCrash(TAG, "ERROR!! clickSettings($apkPackage) apk", th)
                    }

                }

                // This one callback uninstalls the app when it is installed and installs the APK
                // at apkPath when it is not. onActivityResult reloads on
                // FileTools.REQUEST_CODE_ACTION_APK.
                override fun onUninstall(apkPackage: String, apkPath: String, appInstalled: Boolean) {
                    try {
                        if (activity != null) {
                            if (appInstalled) {
                                FileTools.uninstallApk(fragmentActivity, apkPackage, this@MultimediaFragment)
                            } else {
                                FileTools.installApk(fragmentActivity, apkPath, this@MultimediaFragment)

                            }
                        }
                    } catch (th: Throwable) {
                        Tools.logCrash(TAG, "ERROR!! clickUninstall($appInstalled, $apkPackage, $apkPath) apk", th)
                    }

                }

                override fun onClearCache(apkPackage: String, appInstalled: Boolean, info: ProcessInfo?, mCallback: (Boolean) -> Unit) {
                    // Without process info, mCallback is never invoked.
                    if (info != null) {
                        try {
                            presenter.killProcess(info, mCallback)
                        } catch (th: Throwable) {
                            Tools.logCrash(TAG, "ERROR!! clickOnClearCache($appInstalled, $apkPackage) apk", th)
                        }
                    }

                }
            })
        }
    }

    override fun showFileInfo(info: FileItemInfo?) {
        listener?.showFileInfo(info)
    }

    /**
     * setTitle and setSubtitle both open the path through openAudio. Only their log messages
     * differ.
     */
    override fun setTitle(path: String) {
        try {
            openAudio(path)
        } catch (e: Throwable) {
            Tools.showToast(Res.getString(R.string.message_error_and_retry))
            Tools.logCrash(TAG, "error play music:", e)
        }
    }

    override fun setSubtitle(path: String) {
        try {
            openAudio(path)
        } catch (e: Throwable) {
            Tools.showToast(Res.getString(R.string.message_error_and_retry))
            Tools.logCrash(TAG, "error open video:", e)
        }
    }

    override fun showMessage(path: String) {
        try {
            val file = File(path)
            val intent = Intent(Intent.ACTION_VIEW)
            val uri: Uri
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(activity!!, activity!!.packageName + ".provider", file)
            } else {
                uri = Uri.fromFile(file)
            }
            startActivity(intent.setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: Throwable) {
            Tools.showToast(Res.getString(R.string.message_error_and_retry))
            Tools.logCrash(TAG, "error open image:", e)
        }
    }

    /**
     * The MIME type comes from the extension, so "song.mp3" gives "audio/mpeg". An unknown
     * extension leaves the type null. Exceptions propagate to setTitle or setSubtitle, which show
     * an error toast.
     */
    private fun openAudio(path: String) {
        val file = File(path)
        val extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        val intent = Intent(Intent.ACTION_VIEW)
        val uri: Uri
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity!!, activity!!.packageName + ".provider", file)
        } else {
            uri = Uri.fromFile(file)
        }
        val intentOpen = intent.setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (intentOpen.resolveActivity(activity?.packageManager) != null) {
            startActivity(intentOpen)
        } else {
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(path), "audio/*"))
        }
    }

    /**
     * APK actions reload for any result code. A successful copy stores the parsed file list before
     * reloading, so the following showItems can compare it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tools.logE(TAG, "!!! onActivityResult($requestCode, $resultCode, ${data?.data})")
        if (requestCode == FileTools.REQUEST_CODE_ACTION_APK) {
            reload(true)
        } else if (requestCode == ActivityRequestCode.COPY_ACTIVITY.code && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("copingFilesKey")?.let { copyList ->
                val parser = JsonParser()
                val jArray = parser.parse(copyList).asJsonArray
                val list = ArrayList<Pair<String, Int>>()
                // Each array element needs a "name" string and a "type" int. For example,
                // {"name":"a.jpg","type":3} becomes Pair("a.jpg", 3).
                jArray.map {
                    val jObject = it.asJsonObject
                    list.add(Pair(first = jObject.get("name").asString, second = jObject.get("type").asInt))
                }
                copiedFiles = list
            }
            reload(true)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * In adapter mode 2, a valid position that is not an app item outside selection mode goes to
     * the host and the click is consumed. Every other click goes to the presenter and returns
     * false.
     */
    override fun onItemClick(view: View, position: Int): Boolean {
        if (adapter?.mode == 2 && position != RecyclerView.NO_POSITION && !isSelectable(position)) {
            listener?.setPosition(position)
        } else {
            presenter.onItemClick(adapter?.getItem(position))
            return false
        }
        return true
    }

    /**
     * True only outside selection mode and for file types 3 or 19.
     */
    private fun isSelectable(position: Int): Boolean {
        val game = (adapter?.getItem(position) as? FileItemInfo)?.model
        val item = game?.file

        val isApp = item != null && (item.type == 3 || item.type == 19)

        return listener?.isSelectionMode() == false && isApp
    }

    /**
     * Ignored in mode 2 and for types 0, 4 and 5. Items of file types 16, 11, 12 and 17 are also
     * skipped. A missing type is not one of these, so it passes.
     */
    override fun onItemLongClick(position: Int) {
        if (adapter?.mode != 2) {
            if (readMultimediaType() != 0 && readMultimediaType() != 4 && readMultimediaType() != 5) {
                val fileType = (adapter?.getItem(position) as? FileItemInfo)?.model?.file?.type
                if (fileType != 16 && fileType != 11 && fileType != 12 && fileType != 17) {
                    listener?.setLoading(true)
                    listener?.setPosition(position)
                }
            }
        }
    }

    /**
     * A null path appears as "null" in the screen name and label.
     */
    private fun trackScreen() {
        Tools.trackEvent(activity?.application, activity, Action.getActionName(), Bundle().apply {
            putString("screenName", ScreenName.getScreenName() + " " + getFragmentName() + " " + readPath())
            putString("category", Category.getCategory())
            putString("label", getFragmentName() + " " + readPath())
        })
    }

    /**
     * Type 0 gives 3 columns, type 3 gives 2 and every other type gives 4.
     */
    private fun spanCount(): Int {
        return when (readMultimediaType()) {
            0 -> 3
            3 -> 2
            else -> 4
        }
    }

    /**
     * Posting to the list defers selectAll until after pending work on the view. If list is null,
     * nothing is scheduled.
     */
    fun reload(inProgress: Boolean) {
        list?.post {
            presenter.selectAll(inProgress)
        }
    }

    private fun shouldShowTopMenu(): Boolean {
        return readMultimediaType() == 1 || readMultimediaType() == 2 ||
                readMultimediaType() == 3 || readMultimediaType() == 0
    }

    // True when a copied file shows up in the list with the same name but another type
    private fun matchCopiedFiles(list: List<IFlexible<*>>): Boolean {
        // Starts false and, once set to true, stays true. A name match keeps it false only while
        // every match so far had the same type.
        var sizeWasNotReduced = false
        // Returns false when there is nothing to compare. Because the list is cleared afterwards,
        // only the first showItems after a copy can trigger the select-all.
        copiedFiles?.let { mList ->
            for (i in list) {
                if (i is FileItemInfo) {
                    val item = i.model?.file

                    mList.forEach { pair ->
                        if (item?.name == pair.first) {
                            // For example, a copied ("a.jpg", 3) matched by a listed a.jpg of type
                            // 3 keeps the result false. A listed a.jpg of type 5 makes it true.
                            sizeWasNotReduced = if (!sizeWasNotReduced && item?.type == pair.second) {
                                false
                            } else true
                        }
                    }
                }
            }
            copiedFiles = null
        }

        return sizeWasNotReduced
    }

    /**
     * An empty path gives the main-folder text, and a storage root gives its readable name. Any
     * other path gives its last segment.
     */
    private fun getFolderTitle(): String {
        return when {
            readPath().isNullOrEmpty() -> Res.getString(R.string.text_main_folder)
            SuperCleanerApp.appContext.isAStorageRootFolder(readPath()!!) -> SuperCleanerApp.appContext.getHumanReadablePath(readPath()!!)
            else -> readPath()!!.getFilenameFromPath()
        }
    }

    /**
     * Only the exact root names get a provider title, so deeper cloud paths use the generic cloud
     * text.
     */
    private fun getCloudTitle(): String {
        return when {
            readPath().isNullOrEmpty() -> Res.getString(R.string.text_main_section_cloud)
            readPath() == "dropBoxRootDirectory" -> Res.getString(R.string.drop_box_name)
            readPath() == "oneDriveRootDirectory" -> Res.getString(R.string.one_drive_name)
            else -> Res.getString(R.string.text_main_section_cloud)

        }
    }

    /**
     * Internal and SD checks run first. Paths containing either cloud root name are matched
     * anywhere in the string, and anything else falls back to getFolderTitle.
     */
    private fun getStorageTitle(): String {
        return when {
            StorageTools.isOnInternalStorage(readPath()) -> Res.getString(R.string.text_internal_memory)
            StorageTools.isOnSdCard(readPath()) -> Res.getString(R.string.text_flash_memory)
            (readPath()?.contains("dropBoxRootDirectory") ?: false) -> Res.getString(R.string.drop_box_name)
            (readPath()?.contains("oneDriveRootDirectory") ?: false) -> Res.getString(R.string.one_drive_name)
            else -> getFolderTitle()
        }
    }
}
