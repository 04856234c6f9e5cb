/*
 * Shows a dialog about one APK file or package: its icon, name, version, size, package name and
 * cache size, with buttons that pass the chosen action to a caller-supplied Callback. Callers use
 * show(), which puts the package, path and installed flag into the fragment arguments and sets the
 * callback on the instance. onCreate reads the arguments and sends a tracking event, and
 * onViewCreated fills the views, reading the package name from the archive when none was given.
 * The cache size is looked up off the main thread by asyncFindCache; the matching ProcessInfo is
 * kept and passed to onClearCache once the user confirms in a second dialog. A companion flag,
 * attached, is shared by all instances and stops show() from adding a new dialog while one is
 * attached.
 */
package code.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

import code.data.ProcessInfo
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.loadFromObject
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import vom.cleanfm.R

class FeatureApkDialog : DialogFragment() {

    /**
     * Set only by show() and not kept in the arguments; every handler calls it with ?., so a null
     * callback just lets the dialog dismiss.
     */
    private var callback: Callback? = null
    private var apkPath: String? = null
    private var apkPackage: String? = null
    /**
     * Chooses the button labels in onViewCreated and is passed to every Callback method.
     */
    private var apkInstalled: Boolean = false
    /**
     * Cache entry found for apkPackage by asyncFindCache; it is null until a match arrives and is
     * reset to null after a confirmed clear.
     */
    private var processInfo: ProcessInfo? = null
    /**
     * Holds the background cache search so onDestroyView can clear it and no result reaches a
     * destroyed view.
     */
    private val cacheDisposables = CompositeDisposable()

    /**
     * Every method has an empty default body, so callers override only the actions they handle.
     */
    abstract class Callback {
        open fun onOpenApp(
            apkPackage: String,
            apkPath: String?,
            apkInstalled: Boolean
        ) {
        }

        open fun onAppSettings(apkPackage: String, apkInstalled: Boolean) {}

        open fun onUninstall(
            apkPackage: String,
            apkPath: String,
            apkInstalled: Boolean
        ) {
        }

        // mCallback reports whether the cache was cleared; on true the dialog shows a zero size
        // and drops processInfo.
        open fun onClearCache(
            apkPackage: String,
            apkInstalled: Boolean,
            info: ProcessInfo?,
            mCallback: (Boolean) -> Unit
        ) {
        }
    }

    override fun onAttach(context: Context) {
        Tools.log(logTag, "onAttach()")
        super.onAttach(context)
        // Sets the shared flag, so show() adds no other instance until onDetach or a button
        // handler clears it.
        attached = true
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)

        // The width comes from a dimension resource and the height wraps the content, so the
        // layout decides the dialog's height.
        val width = resources.getDimension(R.dimen.width_dialog).toInt()
        dialog!!.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

        // hide the divider under the system dialog title
        val id = dialog!!.context.resources.getIdentifier("android:id/titleDivider", null, null)
        val divider = dialog!!.findViewById<View>(id)

        divider?.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // the dialog closes on back press and has no title
        val dialog = object : Dialog(activity!!, theme) {
            // Back always dismisses directly rather than going through the default cancel path.
            override fun onBackPressed() {
                dismiss()
            }
        }
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys missing from the arguments default to null and false; onViewCreated then handles a
        // null path or package.
        if (arguments != null) {
            apkPackage = arguments!!.getString(filePackageExtraKey, null)
            apkPath = arguments!!.getString(filePathExtraKey, null)
            apkInstalled = arguments!!.getBoolean(apkInstalledExtraKey, false)
        }

        trackOpenEvent()
    }

    private fun trackOpenEvent() {
        val application = activity?.application
        val mActivity = activity
        val mAction = Action.getTrackAction()
        val values = Bundle()
        // apkPackage may still be null here because it is read from the archive only later in
        // onViewCreated; with label "X" and package "com.a" the screen name is "X com.a".
        values.putString("screenName", "${Label.getLabelName()} $apkPackage")
        values.putString("category", Category.getCategory())
        values.putString("label", Label.getLabelName())
        Tools.trackEvent(application, mActivity, mAction, values)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(layoutId, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mContext = Res.requireContext()
        val mPacketManager = mContext.packageManager

        // Dismissal is requested when there is no package manager or no path.
        if (mPacketManager != null) {
            if (apkPath.isNullOrEmpty()) this.dismiss()
        } else this.dismiss()
        if (apkPackage.isNullOrEmpty()) {
            // getPackageArchiveInfo gives null for a file it cannot parse, and reading packageName
            // then throws, which is only logged.
            try {
                val packageInfo = mPacketManager.getPackageArchiveInfo(apkPath, 0)
                apkPackage = packageInfo.packageName
            } catch (e: Throwable) {
                Tools.logE(logTag, "!!ERROR onViewCreated(${apkPath}) packageInfo.packageName", e)
            }
        }
        // The name, version and all callbacks need a package name, so without one the dialog
        // closes here.
        if (apkPackage.isNullOrEmpty()) {
            this@FeatureApkDialog.dismiss()
            return
        }

        // Any failure while building or loading the icon falls back to the default app drawable.
        try {
            val icon = FileTools.getApkIconByPath(apkPath)

            // dontTransform keeps the icon as loaded, and the default drawable serves as both
            // placeholder and error image.
            val options = RequestOptions()
                .dontTransform()
                .placeholder(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_app_default
                    )
                )
                .error(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_app_default
                    )
                )
                .priority(Priority.HIGH)

            loadFromObject(
                requireContext(),
                icon,
                view.findViewById<AppCompatImageView>(code.R.id.iconApp),
                options
            )
        } catch (e: Throwable) {
            view.findViewById<AppCompatImageView?>(code.R.id.iconApp)?.setImageDrawable(
                Res.requireContext().getDrawable(R.drawable.ic_app_default)
            )
        }
        view.findViewById<AppCompatTextView?>(code.R.id.nameApp)?.setText(
            FileTools.getApkName(
                mPacketManager,
                apkPackage!!,
                apkPath
            )
        )
        val ver = FileTools.getApkVersion(mPacketManager, apkPackage!!, apkPath)
        // The version and size rows are hidden when the helper returns null, so no empty label is
        // shown.
        if (ver == null) {
            view.findViewById<LinearLayout?>(code.R.id.llVersionApk)?.visibility = View.GONE
        } else {
            view.findViewById<LinearLayout?>(code.R.id.llVersionApk)?.visibility = View.VISIBLE
            view.findViewById<AppCompatTextView?>(code.R.id.versionAppValue)?.setText(ver)
        }

        val size = FileTools.getApkSizeByPath(apkPath)
        if (size == null) {
            view.findViewById<LinearLayout?>(code.R.id.llSizeApk)?.visibility = View.GONE
        } else {
            view.findViewById<LinearLayout?>(code.R.id.llSizeApk)?.visibility = View.VISIBLE
            view.findViewById<AppCompatTextView?>(code.R.id.sizeAppValue)?.setText(size)
        }
        view.findViewById<AppCompatTextView?>(code.R.id.nameAppValue)?.setText(apkPackage)

        // Installed: settings, uninstall, and either open with cancel or a lone close button,
        // depending on whether the app can be launched. Not installed: market, install and close.
        // Each button calls the same Callback method in both cases, and the callback tells the
        // cases apart by apkInstalled.
        if (apkInstalled) {
            view.findViewById<AppCompatButton?>(code.R.id.btnAppSettings)
                ?.setText(Res.getString2(R.string.text_settings))
            view.findViewById<AppCompatButton?>(code.R.id.btnAppUninstall)
                ?.setText(Res.getString2(R.string.desc_uninstall_features_file_dialog))
            val canOpen = Tools.canLaunchApp(context, apkPackage)
            if (canOpen) {
                view.findViewById<AppCompatButton?>(code.R.id.btnOk)
                    ?.setText(Res.getString2(R.string.desc_open_features_file_dialog))
                view.findViewById<AppCompatButton?>(code.R.id.btnCancel)?.visibility =
                    View.VISIBLE
            } else {
                view.findViewById<AppCompatButton?>(code.R.id.btnOk)
                    ?.setText(Res.getString2(R.string.btn_close))
                view.findViewById<AppCompatButton?>(code.R.id.btnCancel)?.visibility =
                    View.GONE
            }
        } else {
            view.findViewById<AppCompatButton?>(code.R.id.btnAppSettings)
                ?.setText(Res.getString2(R.string.desc_open_market_features_file_dialog))
            view.findViewById<AppCompatButton?>(code.R.id.btnAppUninstall)
                ?.setText(Res.getString2(R.string.desc_install_features_file_dialog))
            view.findViewById<AppCompatButton?>(code.R.id.btnOk)
                ?.setText(Res.getString2(R.string.btn_close))
            view.findViewById<AppCompatButton?>(code.R.id.btnCancel)?.visibility = View.GONE
        }
        // Shows zero until the background search reports a size.
        view.findViewById<AppCompatTextView?>(code.R.id.cacheSizeValue)
            ?.setText(Res.formatFileSize(0, Res.requireContext))
        apkPackage?.let { pkg ->
            asyncFindCache(pkg) { piList ->
                if (piList.isNotEmpty()) {
                    // Only the entry whose appPackage equals apkPackage is kept; with no match
                    // processInfo becomes null and the size falls back to 0.
                    processInfo = piList.find { it.appPackage == apkPackage }

                    // The view is fetched again through the fragment, so if it was destroyed
                    // meanwhile the safe calls set nothing.
                    this@FeatureApkDialog.view?.findViewById<AppCompatTextView?>(code.R.id.cacheSizeValue)?.setText(
                        Res.formatFileSize(
                            processInfo?.size ?: 0L,
                            Res.requireContext
                        )
                    )
                }
            }
        }

        view.findViewById<AppCompatButton?>(code.R.id.btnAppSettings)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        // The flag is cleared before the callback runs, so a show() call made from
                        // inside the callback is not blocked.
                        attached = false
                        callback?.onAppSettings(apkPackage!!, apkInstalled)

                        this@FeatureApkDialog.dismiss()
                    } catch (e: Throwable) {
                        Tools.logCrash(logTag, "ERROR!!! btnAppSettingsClick()", e)
                    }
                }
            })
        // the clear icon asks before clearing the app's cache
        view.findViewById<AppCompatImageView?>(code.R.id.iconClear)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        // Opens a confirmation dialog on top; this dialog stays open so it can
                        // update the cache size afterwards.
                        showClearCacheDialog()
                    } catch (e: Throwable) {
                        Tools.logCrash(logTag, "ERROR!!! btnAppUninstallClick()", e)
                    }
                }
            })

        view.findViewById<AppCompatButton?>(code.R.id.btnAppUninstall)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        attached = false
                        callback?.onUninstall(apkPackage!!, apkPath!!, apkInstalled)

                        this@FeatureApkDialog.dismiss()
                    } catch (e: Throwable) {
                        Tools.logCrash(logTag, "ERROR!!! btnAppUninstallClick()", e)
                    }
                }
            })
        view.findViewById<AppCompatButton?>(code.R.id.btnOk)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        attached = false
                        callback?.onOpenApp(apkPackage!!, apkPath, apkInstalled)

                        this@FeatureApkDialog.dismiss()
                    } catch (e: Throwable) {
                        Tools.logCrash(logTag, "ERROR!!! btnOkClick()", e)
                    }
                }
            })
        view.findViewById<AppCompatButton?>(code.R.id.btnCancel)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        attached = false
                        this@FeatureApkDialog.dismiss()
                    } catch (e: Throwable) {
                        Tools.logCrash(logTag, "ERROR!!! btnCancelClick()", e)
                    }
                }
            })
        // Tapping the cache row only shows a hint; clearing starts from the clear icon.
        val clearLayout = view.findViewById<LinearLayout?>(code.R.id.clearCacheLine)
        clearLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val value = getString(R.string.hint_for_clear_click_on_icon)
                Tools.showToast(value, true)
            }
        })

        // Lets back and touches outside the dialog cancel it.
        isCancelable = true
    }

    override fun onDestroyView() {
        Tools.log(logTag, "onDestroyView")
        // clear() disposes the pending search but leaves the container usable if the view is
        // created again.
        cacheDisposables.clear()
        super.onDestroyView()
    }

    override fun onDetach() {
        Tools.log(logTag, "onDetach()")
        super.onDetach()
        // Clearing the shared flag lets the next show() call add a dialog again.
        attached = false
    }

    override fun onDismiss(di: DialogInterface) {
        Tools.log(logTag, "onDetach()")
        super.onDismiss(di)
    }

    override fun onCancel(di: DialogInterface) {
        Tools.log(logTag, "onCancel()")
        super.onCancel(di)
    }

    /**
     * Emits the package once on the io scheduler, maps it to the directories that
     * findAllDirContainValue returns under the internal storage path, turns those into a
     * ProcessInfo list with findFullCache, and delivers that list on the main thread. function
     * runs exactly once unless the subscription is disposed first.
     */
    private fun asyncFindCache(s: String, function: (List<ProcessInfo>) -> Unit) {

        cacheDisposables.add(
            Observable.just(s)
                .subscribeOn(Schedulers.io())
                .map {
                    val mInternalPath = File(StorageTools.getInternalStoragePathM())
                    val findDirs = StorageTools.findAllDirContainValue(mInternalPath, it)
                    findDirs
                }
                .map { res ->
                    val mPaths = res
                    val foundSize = StorageTools.findFullCache(mPaths)
                    foundSize
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->
                    function(res)
                }, { t ->
                    Tools.logE(logTag, "asyncFindCache", t)
                    // On any error the caller gets an empty list, so the cache row keeps showing
                    // zero.
                    function(emptyList())
                })
        )
    }

    /**
     * On OK, onClearCache receives the current processInfo, which is null if the search has not
     * finished or found no match; the second button does nothing. If the fragment is detached,
     * fragmentManager!! throws, and the icon handler's catch logs it.
     */
    private fun showClearCacheDialog() {
        val title = Res.getString2(R.string.text_title_dialog_offer_clear_cache)
        val description = Res.getString2(R.string.text_description_dialog_offer_clear_cache)
        val button1 = Res.getString2(R.string.btn_ok)
        val button2 = Res.getString2(R.string.btn_cancel)
        val gaTextLabel = Label.getGaTextLabel()

        SimpleDialog.show5(
            fragmentManager!!.beginTransaction(),
            title,
            description,
            button1,
            button2,
            object : SimpleDialog.Callback {
                override fun onOkClick() {
                    callback?.onClearCache(
                        apkPackage!!,
                        apkInstalled,
                        processInfo
                    ) { cleared ->

                        if (cleared) {

                            // After a successful clear the row shows zero and processInfo is
                            // dropped, so a second clear passes null.
                            this@FeatureApkDialog.view?.findViewById<AppCompatTextView?>(code.R.id.cacheSizeValue)
                                ?.setText(Res.formatFileSize(0, Res.requireContext))

                            processInfo = null
                        }

                    }
                }

                override fun onSecondClick() {
                }
            },
            null, gaTextLabel, false
        )
    }

    companion object {

        /**
         * Lives in the companion, so one value is shared by every instance of the dialog.
         */
        private var attached = false

        fun show(
            transaction: FragmentTransaction?,
            apkPackage: String,
            apkPath: String,
            apkInstalled: Boolean,
            callback: Callback?
        ): FeatureApkDialog? {
            // Without a transaction no fragment is created.
            if (transaction == null) return null
            val frag = FeatureApkDialog()
            try {
                // While another instance is attached, the new fragment is still returned but is
                // never given arguments or added, so it is not shown.
                if (!attached) {
                    val args = Bundle()
                    args.putString(filePackageExtraKey, apkPackage)
                    args.putString(filePathExtraKey, apkPath)
                    args.putBoolean(apkInstalledExtraKey, apkInstalled)
                    frag.callback = callback
                    frag.arguments = args

                    // Added with no container and tagged with logTag, so it appears only as a
                    // dialog window.
                    transaction.add(frag, logTag)
                    transaction.commit()
                }
            } catch (e: Throwable) {
                Tools.logE(logTag, "ERROR!!! show()", e)
            }
            return frag
        }

        // Get log tag
        val logTag: String = FeatureApkDialog::class.java.simpleName

        /**
         * Layout inflated by onCreateView.
         */
        private val layoutId = R.layout.dialog_fragment_feature_apk
        /**
         * Argument keys written by show() and read back in onCreate.
         */
        private val filePackageExtraKey = "EXTRA_FILE_PACKAGE"
        private val filePathExtraKey = "EXTRA_FILE_PATH"
        private val apkInstalledExtraKey = "EXTRA_APK_INSTALLED"
    }
}
