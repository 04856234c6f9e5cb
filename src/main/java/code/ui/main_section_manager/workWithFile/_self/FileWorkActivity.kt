/*
 * Hosts one file-operation dialog fragment, chosen from a work type and item list held in the
 * companion object, and carries out copy, move, rename and delete on internal and SD-card storage.
 * The static starter methods fill that shared state and launch the activity for a result, and
 * initData reads it back to add the matching fragment. Operations on SD-card paths first go
 * through requestPathAccess, which either runs its continuation at once or stores it until
 * onActivityResult saves a granted document tree URI. Completed operations end in finishAction,
 * which sets the activity result, shows a toast and finishes.
 */
package code.ui.main_section_manager.workWithFile._self

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.support.v4.app.Fragment
import android.support.v4.provider.DocumentFile
import android.view.inputmethod.InputMethodManager
import code.data.FileActionType
import code.data.FileItem
import code.data.FileWorkType
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterActivity
import code.ui.dialogs.LoadingDialog
import code.ui.dialogs.SimpleDialog
import code.ui.main_section_manager.workWithFile.copy.CopyDialogFragment
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogFragment
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogFragment
import code.ui.main_section_manager.workWithFile.details.DetailsFragment
import code.ui.main_section_manager.workWithFile.move.MoveDialogFragment
import code.ui.main_section_manager.workWithFile.rename.RenameDialogFragment
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.tools.Tools
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.simplemobiletools.commons.activities.BaseSimpleActivity
import com.simplemobiletools.commons.extensions.baseConfig
import com.simplemobiletools.commons.extensions.deleteFromMediaStore
import com.simplemobiletools.commons.extensions.getDirectChildrenCount
import com.simplemobiletools.commons.extensions.getDocumentFile
import com.simplemobiletools.commons.extensions.getFilenameFromPath
import com.simplemobiletools.commons.extensions.getParentPath
import com.simplemobiletools.commons.extensions.internalStoragePath
import com.simplemobiletools.commons.extensions.isPathOnSD
import com.simplemobiletools.commons.extensions.needsStupidWritePermissions
import com.simplemobiletools.commons.extensions.rescanPaths
import com.simplemobiletools.commons.extensions.trySAFFileDelete
import com.simplemobiletools.commons.helpers.CONFLICT_KEEP_BOTH
import com.simplemobiletools.commons.helpers.CONFLICT_SKIP
import com.simplemobiletools.commons.helpers.getConflictResolution
import com.simplemobiletools.commons.models.FileDirItem
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.LinkedHashMap
import javax.inject.Inject
import vom.cleanfm.R

class FileWorkActivity : PresenterActivity(), FileWorkContract.View {

    /**
     * Filled by injectDependencies; initViews and createPresenter read it, so as a lateinit
     * property it throws if either runs before injection.
     */
    @Inject
    lateinit var presenter: FileWorkContract.Presenter

    //region ============Common============
    override val layoutId = R.layout.activity_file_work
    override fun getActivity(): FileWorkActivity = this
    private val logTag: String = FileWorkActivity::class.java.simpleName
    override fun getLogTag() = logTag
    override fun createPresenter(): BaseContract.Presenter<*>? = presenter

    /**
     * Request code for the volume access intent; onActivityResult also accepts 1000, which
     * openTreePicker uses for the document tree picker.
     */
    private val requestCode = 1212

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is not locked on Android 8.0
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    /**
     * Chooses the fragment from the companion workType. DELETE, MOVE and COPY get the whole
     * actionList, while RENAME, COPY_FROM and DETAILS read only index 0, which their starters fill
     * with exactly one item. Any other work type adds no fragment.
     */
    override fun initData(savedState: Bundle?) {
        super.initData(savedState)
        when (workType) {
            FileWorkType.DELETE -> addFragment(DeleteDialogFragment.newInstance(actionList), code.R.id.fileDialogContainer, DeleteDialogFragment::class.java.simpleName)
            FileWorkType.MOVE -> addFragment(MoveDialogFragment.newInstance(actionList), code.R.id.fileDialogContainer, MoveDialogFragment::class.java.simpleName)
            FileWorkType.COPY -> addFragment(CopyDialogFragment.newInstance(actionList), code.R.id.fileDialogContainer, CopyDialogFragment::class.java.simpleName)
            FileWorkType.RENAME -> addFragment(RenameDialogFragment.newInstance(actionList[0]), code.R.id.fileDialogContainer, RenameDialogFragment::class.java.simpleName)
            FileWorkType.COPY_FROM -> addFragment(CopyFromDialogFragment.newInstance(actionList[0]), code.R.id.fileDialogContainer, CopyFromDialogFragment::class.java.simpleName)
            FileWorkType.DETAILS -> addFragment(DetailsFragment.newInstance(actionList[0]), code.R.id.fileDialogContainer, DetailsFragment::class.java.simpleName)
            else -> {
            }
        }
    }

    /**
     * The screen name is ScreenName.fileWork followed directly by "actionType = " and the work
     * type, with no separator between them.
     */
    override fun sendEvent() {
        val bundle = Bundle()
        bundle.putString("screenName", ScreenName.fileWork + ("actionType = " + workType))
        bundle.putString("category", Category.openScreen)
        bundle.putString("label", ScreenName.fileWork)
        Tools.trackEvent(application, this, Action.openScreen, bundle)
    }

    /**
     * super.onBackPressed is never called. With fewer than two back-stack entries the activity
     * finishes, but the checks below still run. MOVE and COPY then pop one entry on every press,
     * so with three entries a press leaves two and stays open. COPY_FROM reloads its fragment
     * instead of popping, and the other types do nothing more once two or more entries remain.
     */
    override fun onBackPressed() {
        Tools.log(logTag, "onBackPressed() " + supportFragmentManager.backStackEntryCount)
        if (2 > supportFragmentManager.backStackEntryCount) {
            finish()
        }
        if (workType == FileWorkType.MOVE || workType == FileWorkType.COPY) {
            supportFragmentManager.popBackStack()
        }

        if (workType == FileWorkType.COPY_FROM) {
            val fragment: Fragment? = supportFragmentManager.findFragmentByTag(CopyFromDialogFragment::class.java.simpleName)
            if (fragment is CopyFromDialogFragment) {
                fragment.reload()
            }
        }
    }

    /**
     * LoadingDialog.show receives the current dialog and returns the one to keep, so loadingDialog
     * always holds the newest instance for the later dismiss. A null onCancelled passes no cancel
     * callback.
     */
    override fun showLoadingDialog(
        show: Boolean,
        onCancelled: (() -> Unit)?
    ) {
        if (show) {
            loadingDialog = if (onCancelled != null) {
                LoadingDialog.show(loadingDialog, fragmentTransaction, "", object : LoadingDialog.Companion.Callback {
                    override fun onCancelled() {
                        onCancelled.invoke()
                    }
                })
            } else {
                LoadingDialog.show(loadingDialog, fragmentTransaction, "", null)
            }
        } else LoadingDialog.dismissDialog(this@FileWorkActivity.loadingDialog)
    }
    //endregion

    companion object {
        //region ==============Companion=================
        private var workType = FileWorkType.MOVE

        // Callback waiting for the SAF access result in onActivityResult
        private var callback: ((Boolean) -> Unit)? = null

        /**
         * workType starts as MOVE and, like actionList and callback, lives in the companion, so it
         * is shared by every instance; a starter must set it before the launch that reads it.
         */
        fun setWorkType(workType: FileWorkType) { this.workType = workType }
        /**
         * Each starter clears this list before filling it, so only the items of the latest launch
         * are visible to initData.
         */
        val actionList = ArrayList<FileItem>()

        /**
         * A null or empty list launches nothing. The items are copied into actionList, not the
         * caller's list itself. Every starter uses the same COPY_ACTIVITY request code, whatever
         * the work type.
         */
        fun startDelete(objContext: Any, pathListOriginal: ArrayList<FileItem>?) {
            if (pathListOriginal != null && pathListOriginal.isNotEmpty()) {
                setWorkType(FileWorkType.DELETE)
                actionList.clear()
                actionList.addAll(pathListOriginal)
                Tools.startActivityForResult(
                    objContext,
                    Intent(Res.getContext(), FileWorkActivity::class.java),
                    ActivityRequestCode.COPY_ACTIVITY.code
                )
            }
        }

        fun startMove(objContext: Any, pathListOriginal: ArrayList<FileItem>?) {
            if (pathListOriginal != null && pathListOriginal.isNotEmpty()) {
                setWorkType(FileWorkType.MOVE)
                actionList.clear()
                actionList.addAll(pathListOriginal)
                Tools.startActivityForResult(
                    objContext,
                    Intent(Res.getContext(), FileWorkActivity::class.java),
                    ActivityRequestCode.COPY_ACTIVITY.code
                )
            }
        }

        fun startCopy(objContext: Any, pathListOriginal: ArrayList<FileItem>?) {
            if (pathListOriginal != null && pathListOriginal.isNotEmpty()) {
                setWorkType(FileWorkType.COPY)
                actionList.clear()
                actionList.addAll(pathListOriginal)
                Tools.startActivityForResult(
                    objContext,
                    Intent(Res.getContext(), FileWorkActivity::class.java),
                    ActivityRequestCode.COPY_ACTIVITY.code
                )
            }
        }

        /**
         * Unlike the list starters, this has no empty check and always launches with the one given
         * item.
         */
        fun startRename(objContext: Any, from: FileItem) {
            setWorkType(FileWorkType.RENAME)
            actionList.clear()
            actionList.add(from)
            Tools.startActivityForResult(
                objContext,
                Intent(Res.getContext(), FileWorkActivity::class.java),
                ActivityRequestCode.COPY_ACTIVITY.code
            )
        }

        /**
         * Returns silently when either the peer name or the peer address is null. Otherwise both
         * are wrapped into one FileItem, with the address carried in cloudData.
         */
        fun startCopyFrom(objContext: Any, peerName: String?, peerAddress: String?) {
            if (peerName == null || peerAddress == null) return
            val fileItem = FileItem(peerName, 3, cloudData = peerAddress)
            setWorkType(FileWorkType.COPY_FROM)
            actionList.clear()
            actionList.add(fileItem)
            Tools.startActivityForResult(
                objContext,
                Intent(Res.getContext(), FileWorkActivity::class.java),
                ActivityRequestCode.COPY_ACTIVITY.code
            )
        }

        fun startDetails(objContext: Any, fileItem: FileItem) {
            setWorkType(FileWorkType.DETAILS)
            actionList.clear()
            actionList.add(fileItem)
            Tools.startActivityForResult(
                objContext,
                Intent(Res.getContext(), FileWorkActivity::class.java),
                ActivityRequestCode.COPY_ACTIVITY.code
            )
        }
        //endregion
    }

    /**
     * Builds one FileDirItem per path, in the same order, reading the directory flag, the direct
     * child count and the length from disk. A missing path yields isDirectory false and length 0,
     * because java.io.File reports those for absent files.
     */
    private fun toFileDirItems(paths: ArrayList<String>): ArrayList<FileDirItem> {
        return ArrayList(paths.map { path ->
            val file = File(path)
            FileDirItem(
                path,
                file.name,
                file.isDirectory,
                file.getDirectChildrenCount(true),
                file.length()
            )
        })
    }

    /**
     * The list must be non-empty, or sourceFiles[0] throws. The first item's own path, not its
     * parent, is passed as source, so the same-path check in copyMoveFilesTo matches only when the
     * destination equals that first path.
     */
    fun startFileAction(list: ArrayList<String>, destinationPath: String, actionType: FileActionType) {
        val sourceFiles = toFileDirItems(list)
        copyMoveFilesTo(sourceFiles, sourceFiles[0].path, destinationPath, actionType)
    }

    /**
     * Maps the action type to a toast string and hands it to finishAction with success unchanged.
     * For COPY and MOVE, isMatchingFileSize chooses the full or the partial message, and RENAME
     * ignores it. Because the when is used as an expression, any new FileActionType constant needs
     * a branch here.
     */
    val fileActionListener: (success: Boolean, actionType: FileActionType, isMatchingFileSize: Boolean) -> Unit = { success, actionType, isMatchingFileSize ->
        val simpleName = when (actionType) {
            FileActionType.COPY -> if (isMatchingFileSize) R.string.text_copying_success else R.string.text_copying_success_partial
            FileActionType.MOVE -> if (isMatchingFileSize) R.string.text_moving_success else R.string.text_moving_success_partial
            FileActionType.RENAME -> R.string.text_success_rename
        }
        finishAction(success, getString(simpleName))
    }

    /**
     * Access to the destination is requested first. COPY is handed straight to the presenter.
     * RENAME and MOVE go to the presenter after source access when either path is on the SD card
     * or the last item is a directory. Otherwise they are done here with File.renameTo, after
     * conflicts are resolved.
     */
    private fun copyMoveFilesTo(list: ArrayList<FileDirItem>, source: String, dest: String, fileActionType: FileActionType) {
        if (source == dest) {
            Tools.showToast(Res.getString(R.string.text_source_and_destination_same))
            return
        }
        requestPathAccess(dest) {
            try {
                // Starts at the item count and loses one per skipped conflict, so it counts the
                // items expected to move.
                var curActionCount = list.size
                if (fileActionType == FileActionType.COPY) { presenter.performAction(list, dest, FileActionType.COPY) }
                else {
                    // With a stale or missing SD grant, the outer request stores its continuation
                    // and returns. After the grant, onActivityResult runs it, and this inner
                    // request then finds the fresh persisted URI and runs at once.
                    if (isPathOnSD(source) || isPathOnSD(dest) || list.last().isDirectory) {
                        requestPathAccess(source) {
                            if (fileActionType == FileActionType.RENAME) {
                                presenter.performAction(list, dest, FileActionType.RENAME)
                            } else {
                                presenter.performAction(list, dest, FileActionType.MOVE)
                            }
                        }
                    } else {
                        // checkConflicts starts at index 0 with an empty map and returns a
                        // resolution for each conflicting target path.
                        presenter.checkConflicts(list, dest, 0, LinkedHashMap<String, Int>()) { resolutions ->
                            val fileDirItems = ArrayList<String>(list.size)
                            val destinationFolder = File(dest)
                            for (fileDirItem in list) {
                                // For RENAME, dest is already the full new path; for MOVE, the
                                // target is the item name inside the dest folder.
                                var newFile = if (fileActionType == FileActionType.RENAME)// Rename case
                                    File(dest)
                                else File(destinationFolder, fileDirItem.name)
                                // Skip leaves the existing target in place, keep-both asks the
                                // presenter for a different file, and any other resolution deletes
                                // the existing target so the rename can take its place.
                                if (newFile.exists()) {
                                    if (getConflictResolution(resolutions, newFile.absolutePath) == CONFLICT_SKIP) {
                                        curActionCount--
                                    } else if (getConflictResolution(resolutions, newFile.absolutePath) == CONFLICT_KEEP_BOTH) {
                                        newFile = presenter.resolveFile(newFile)
                                    } else {
                                        newFile.delete()
                                    }
                                }
                                // Runs only when the target is now free, so a skipped item, whose
                                // target still exists, is never moved. A successful move resets
                                // the modified time unless keepLastModified is set, and drops the
                                // old path from the media store.
                                if (!newFile.exists() && File(fileDirItem.path).renameTo(newFile)) {
                                    if (!baseConfig.keepLastModified) {
                                        newFile.setLastModified(System.currentTimeMillis())
                                    }
                                    fileDirItems.add(newFile.absolutePath)
                                    deleteFromMediaStore(fileDirItem.path)
                                }
                            }
                            // With nothing moved, the result counts as full only when every item
                            // was skipped (curActionCount 0). Otherwise it is partial: for
                            // example, 2 items, 1 skipped and 1 failed rename leave 1 > 0.
                            if (fileDirItems.isEmpty()) {
                                fileActionListener.invoke(true, fileActionType, curActionCount == 0)
                            } else {
                                // Example: 3 items with 1 skipped and 2 moved give 2 <= 2, so the
                                // full message is shown. If instead one of 3 renames fails, 3 > 2
                                // gives the partial one. The callback is posted to the UI thread
                                // before the listener runs.
                                rescanPaths(fileDirItems,
                                    fun() {
                                        runOnUiThread {
                                            fileActionListener.invoke(true, fileActionType, curActionCount <= fileDirItems.size)
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            } catch (e: Throwable) { Tools.logCrash(logTag, "ERROR!!! copyMoveFilesTo(" + fileActionType.code + ")", e) }
        }
    }

    /**
     * Returns whether access must first be granted. Only one continuation can wait at a time, so a
     * second request made before the result arrives replaces the first.
     */
    fun requestPathAccess(path: String, callback: (Boolean) -> Unit): Boolean {
        return needsSafPermission(path).also { needsPermission ->
            if (needsPermission) {
                FileWorkActivity.callback = callback // stash it; will be invoked in onActivityResult after granting access
            } else {
                callback(true) // no access request needed – proceed immediately on the calling thread
            }
        }
    }

    /**
     * True only for SD-card paths whose tree URI is empty or no longer among the persisted grants;
     * clearStaleUri also blanks a stale URI. In that case the access request is started on the UI
     * thread, unless the activity is finishing or destroyed. Non-SD paths always give false.
     */
    private fun needsSafPermission(path: String): Boolean {
        val pathOnSD = isPathOnSD(path)
        return if (pathOnSD && (baseConfig.treeUri.isEmpty() || !clearStaleUri(toUsb = false))) {
            runOnUiThread {
                if (!activity.isDestroyed && !activity.isFinishing) {
                    checkStorageAccess()
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * Accepts both access request codes. A correct SD root is saved, and the waiting continuation
     * runs once with true and is then cleared. A wrong pick shows a toast and reopens the picker,
     * repeating until a correct root is picked or the user cancels. Cancel or missing data only
     * hides the loading dialog; the stored continuation is neither run nor cleared.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode || requestCode == 1000) {
            if (resultCode == RESULT_OK && data != null) {
                if (isProperSdTreeUri(data.data)) {
                    if (data.dataString == baseConfig.OTGTreeUri) {
                        Tools.showToast(Res.getString(R.string.sd_card_usb_same))
                        return
                    }
                    saveTreeUri(data)
                    callback?.invoke(true)
                    callback = null
                } else {
                    Tools.showToast(Res.getString(R.string.text_wrong_root_selected))
                    startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode)
                }
            } else showLoadingDialog(false)
        }
    }

    /**
     * Stores the URI string and takes a persistable read and write grant, which is what
     * clearStaleUri later looks for among the persisted permissions. A result without data stores
     * nothing.
     */
    private fun saveTreeUri(resultData: Intent) {
        val treeUri = resultData.data ?: return
        baseConfig.treeUri = treeUri.toString()
        applicationContext.contentResolver.takePersistableUriPermission(
            treeUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
    }

    /**
     * Example tree document IDs: "1234-ABCD:" ends with a colon and has no "primary", so it
     * passes. "primary:" fails as internal storage, and "1234-ABCD:DCIM" fails as not a root.
     */
    private fun isProperSdTreeUri(uri: Uri?): Boolean {
        return isExternalStorageDocument(uri) && isRootUri(uri) && !isInternalStorage(uri)
    }

    private fun isExternalStorageDocument(uri: Uri?): Boolean {
        return "com.android.externalstorage.documents" == uri?.authority
    }

    /**
     * Reached from isProperSdTreeUri only after the authority check passed, because &&
     * short-circuits.
     */
    private fun isRootUri(uri: Uri?): Boolean {
        return DocumentsContract.getTreeDocumentId(uri).endsWith(":")
    }

    private fun isInternalStorage(uri: Uri?): Boolean {
        return isExternalStorageDocument(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary")
    }

    /**
     * On API 24 and later, asks for whole-volume access to the second entry of the storage volume
     * list. With fewer than two volumes, the index throws and the catch below only logs it.
     */
    private fun requestVolumeAccessNew() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val sm = getSystemService(Context.STORAGE_SERVICE) as StorageManager
                val volume = sm.storageVolumes[1]
                val intent = volume.createAccessIntent(null)
                startActivityForResult(intent, this.requestCode)
            }
        } catch (e: Throwable) {
            Tools.logCrash(logTag, "ERROR!!! showRequestPermissionDialogForNewVersion()", e)
        }
    }

    /**
     * Explains the request before opening the tree picker, on API levels where checkStorageAccess
     * does not use the volume access intent.
     */
    private fun showOldAccessDialog() {
        val title = getString(R.string.text_confirm_storage_access_title)
        val body = getString(R.string.confirm_storage_access_text_m)
        val ok = getString(R.string.btn_ok_access_to_appusage)
        val cancel = getString(R.string.btn_cancel)
        val label = Label.storageAccess

        SimpleDialog.show(
            fragmentTransaction,
            title,
            body,
            ok,
            cancel,
            object : SimpleDialog.Callback {
                override fun onOkClick() {
                    try {
                        openTreePicker()
                    } catch (e: Throwable) {
                        Tools.logCrash(logTag, "ERROR!! showRequestPermissionDialogForOldVersion()", e)
                    }
                }

                // Clears only the library's static funAfterSAFPermission; this activity's own
                // stored callback is left as it is.
                override fun onSecondClick() {
                    BaseSimpleActivity.funAfterSAFPermission = null
                }
            }, gaText = label
        )
    }

    /**
     * Picks the volume access intent on API 24 and later, and the explanatory dialog followed by
     * the tree picker below that.
     */
    private fun checkStorageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            requestVolumeAccessNew()
        else
            showOldAccessDialog()
    }

    private fun openTreePicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra("android.content.extra.SHOW_ADVANCED", true)
        if (intent.resolveActivity(packageManager) == null) { intent.type = "*/*" }
        if (intent.resolveActivity(packageManager) != null)
            startActivityForResult(intent, 1000)
        else
            Tools.showToast(Res.getString(R.string.text_unknown_error_occurred))
    }

    /**
     * Checks the stored SD or OTG URI against the current persisted grants and blanks it when
     * revoked, so the next needsSafPermission call asks again. It returns whether the grant is
     * still alive.
     */
    private fun clearStaleUri(toUsb: Boolean): Boolean {
        val selectedUri = if (toUsb) baseConfig.OTGTreeUri else baseConfig.treeUri
        val isAlive = contentResolver.persistedUriPermissions
            .any { it.uri.toString() == selectedUri }
        if (!isAlive) {
            if (toUsb) baseConfig.OTGTreeUri = "" else baseConfig.treeUri = ""
        }
        return isAlive
    }

    /**
     * A missing or unreadable path throws FileNotFoundException from the stream constructor.
     */
    fun openInputStream(path: String): FileInputStream = FileInputStream(File(path))

    /**
     * Paths that need document access are written through a DocumentFile. It is the given one, or
     * else the parent document, or else a folder one level down created under the grandparent.
     * Other paths get any missing parents created and a plain FileOutputStream. Returns null when
     * no document folder is found or the stream cannot open.
     */
    fun openOutputStream(path: String, mimeType: String, document: DocumentFile?): OutputStream? {
        var fileToDocumentDir = document
        val targetFile = File(path)
        val outputFileStream = if (needsStupidWritePermissions(path)) {
            // Only one missing folder level is created; the !! throws if the grandparent has no
            // document.
            if (fileToDocumentDir == null) { fileToDocumentDir = if (targetFile.parentFile.exists()) getDocumentFile(targetFile.parent)
                else getDocumentFile(targetFile.parentFile.parent)!!.createDirectory(targetFile.parentFile.name) }

            // On failure the tree URI is cleared by showCreateFileError, so the next access check
            // asks the user again.
            if (fileToDocumentDir == null) {
                showCreateFileError(targetFile.parent)
                return null
            }
            // The !! throws if the provider fails to create the file.
            val documentFile = fileToDocumentDir.createFile(mimeType, path.getFilenameFromPath())
            applicationContext.contentResolver.openOutputStream(documentFile!!.uri)
        } else {
            if (!targetFile.parentFile.exists()) {
                targetFile.parentFile.mkdirs()
            }
            try {
                FileOutputStream(targetFile)
            } catch (e: Exception) {
                null
            }
        }
        return outputFileStream
    }

    private fun showCreateFileError(path: String) {
        baseConfig.treeUri = ""
        Tools.showToast(Res.getString(R.string.text_could_not_create_file, path))
    }

    /**
     * An existing directory counts as success. The document route creates only the last path
     * segment under an existing parent, and gives false when that parent has no document. mkdirs
     * creates every missing level.
     */
    fun createDirectory(directory: String): Boolean {
        return if (File(directory).exists()) {
            true
        } else if (needsStupidWritePermissions(directory)) {
            getDocumentFile(directory.getParentPath())?.createDirectory(directory.getFilenameFromPath()) != null
        } else {
            File(directory).mkdirs()
        }
    }

    /**
     * The loading dialog is shown before any check. hasFolder is passed on as useSAF and reaches
     * deleteFile as allowDeleteFolder. The completion goes to the caller's function when given, or
     * else to showDeleteResult.
     */
    fun deletePaths(deleteList: ArrayList<String>, functionComplete: ((Boolean) -> Unit)? = null) {
        showLoadingDialog(true)
        val fileDirItems = toFileDirItems(deleteList)
        val hasFolder = fileDirItems.any { it.isDirectory }
        // An empty list, or an empty first path, stops here before any deletion starts.
        if (fileDirItems.firstOrNull()?.path.isNullOrEmpty()) return
        deleteFilesOnThread(fileDirItems, hasFolder) { deleteSuccess ->
            if (functionComplete != null) functionComplete.invoke(deleteSuccess)
            else showDeleteResult(deleteSuccess)
        }
    }

    fun showDeleteResult(deleteSuccess: Boolean) {
        finishAction(deleteSuccess,
            if (deleteSuccess) getString(R.string.text_success_delete)
            else getString(R.string.text_failure_delete)
        )
    }

    /**
     * Moves the work off the main thread by starting a new Thread; on any other thread it runs
     * inline.
     */
    private fun deleteFilesOnThread(files: ArrayList<FileDirItem>, useSAF: Boolean, functionIsDeleteSuccess: ((Boolean) -> Unit)?) {
        if (Looper.myLooper() == Looper.getMainLooper()) Thread { deleteFiles(files, useSAF, functionIsDeleteSuccess) }.start()
        else deleteFiles(files, useSAF, functionIsDeleteSuccess)
    }

    /**
     * Asks for access using only the first file's path. The result is true if any single deletion
     * succeeded: for example, with three files where only the second succeeds, true is reported.
     * Completion is reported from the callback of the last index.
     */
    fun deleteFiles(files: ArrayList<FileDirItem>, useSAF: Boolean, functionIsDeleteSuccess: ((Boolean) -> Unit)?) {
        // An empty list reports success on the UI thread.
        if (files.isEmpty()) {
            runOnUiThread {
                if (functionIsDeleteSuccess != null) functionIsDeleteSuccess(true)
            }
            return
        }
        var isDeleteSuccess = false
        val pathDir = files[0].path
        requestPathAccess(pathDir) {
            files.forEachIndexed { i, file ->
                deleteFile(file, useSAF) {
                    if (it) isDeleteSuccess = true
                    if (i == files.size - 1) { //last
                        runOnUiThread {
                            if (functionIsDeleteSuccess != null) functionIsDeleteSuccess(isDeleteSuccess)
                        }
                    }
                }
            }
        }
    }

    /**
     * Results are reported on the UI thread for local cases. A non-writable file under internal
     * storage fails at once. A file that is absent with zero length counts as already deleted.
     * Otherwise deleteRecursively, which in the Kotlin stdlib keeps deleting and returns false if
     * any part fails, decides. On failure, paths needing document access fall back to
     * trySAFFileDelete after access is granted. Thrown errors are logged and reported as false.
     */
    fun deleteFile(fileDirItem: FileDirItem, allowDeleteFolder: Boolean = false, callback: ((wasSuccess: Boolean) -> Unit)? = null) {
        try {
        val path = fileDirItem.path
        val file = File(path)

        if (file.absolutePath.startsWith(internalStoragePath) && !file.canWrite()) {
            runOnUiThread {
                callback?.invoke(false)
            }
            return
        }

        // Success also removes the path's entry from the media store.
        if ((!file.exists() && file.length() == 0L) || file.deleteRecursively()) {
            deleteFromMediaStore(path)
            runOnUiThread {
            callback?.invoke(true)
            }
        } else if (needsStupidWritePermissions(path)) {
            requestPathAccess(path) {
                trySAFFileDelete(fileDirItem, allowDeleteFolder, callback)
            }
        } else {
            runOnUiThread {
                callback?.invoke(false)
            }
        }
    } catch (e: Throwable) {
    Tools.logCrash(logTag, "ERROR!!! deleteFileBg()", e)
        runOnUiThread { callback?.invoke(false) }
    }
    }

    private fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Sets RESULT_OK or RESULT_CANCELED, hides the keyboard and loading dialog, shows the message
     * and finishes. For COPY_FROM with its fragment present, the result is replaced by RESULT_OK
     * whatever the success flag. Its data carries a JSON array with one {"name","type"} object per
     * selected item, so two selections give two objects.
     */
    private fun finishAction(success: Boolean, successMessage: String?) {
    hideKeyboard()
        val resultCode = if (success) RESULT_OK else RESULT_CANCELED
    setResult(resultCode)
        showLoadingDialog(false)
        if (successMessage != null) Tools.showToast(successMessage)
        if (workType == FileWorkType.COPY_FROM) {
            val fragment: Fragment? = supportFragmentManager.findFragmentByTag(CopyFromDialogFragment::class.java.simpleName)
            if (fragment is CopyFromDialogFragment) {
                val selectedItems: List<FileItem> = fragment.selectedItems
                val dataIntent = Intent()
                val jsonArray = JsonArray()
                for (fileItem in selectedItems) {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("name", fileItem.name)
                    jsonObject.addProperty("type", fileItem.type)
                    jsonArray.add(jsonObject)
                }
                // Callers read the JSON array under this extra key.
                dataIntent.putExtra("copingFilesKey", jsonArray.toString())
                setResult(RESULT_OK, dataIntent)
            }
        }
        finish()
    }
}
