/*
 * Drives the memory-cleaning screen. It checks that storage read and write permissions are held,
 * plays a simulated percent counter, and meanwhile asks the presenter to gather running processes.
 * When the counter ends, showCleaned shows either the loaded processes with their total size or a
 * nothing-to-clean state. If loading is still running at that point, the presenter calls
 * showCleaned again when it finishes, because setAutoClean(true) was set first. Permission
 * refusals go through a rationale dialog and then a settings dialog, and Preferences remembers an
 * earlier refusal.
 */
package code.ui.main_section_cleaner.memory

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.View

import code.data.ProcessInfo
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.ui.dialogs.SimpleDialog
import code.ui.main_section_cleaner.memory_detail.CleanerMemoryDetailActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.setNoDoubleClickListener
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

import vom.cleanfm.R

@SuppressLint("ValidFragment")
class CleanerMemoryFragment : PresenterFragment(), CleanerMemoryContract.View {

    private val tag = CleanerMemoryFragment::class.java.simpleName
    /**
     * These request codes let onRequestPermissionsResult tell a first request (1) from one made
     * after the rationale dialog (2), and let onActivityResult spot the return from app settings
     * (3).
     */
    private val permissionRequestCode = 1
    private val rationaleRequestCode = 2
    private val settingsRequestCode = 3

    /**
     * Holds the counter subscription so it can be dropped with the view; clear() rather than
     * dispose() leaves the container usable if the view is created again.
     */
    private val progressDisposables = CompositeDisposable()

    override fun onDestroyView() {
        // Cleared before the view goes, so the counter stops writing percents into a destroyed
        // view and never calls showCleaned afterwards.
        progressDisposables.clear()
        super.onDestroyView()
    }

    @Inject
    override lateinit var presenter: CleanerMemoryContract.Presenter

    /**
     * Returns the hosting activity, which is null while the fragment is detached.
     */
    override fun getContext(): Context? {
        return getFragmentActivity()
    }

    override fun getLogTag(): String {
        return tag
    }

    companion object {

        fun newInstance(): CleanerMemoryFragment {
            return CleanerMemoryFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_section_cleaner_memory
    }

    override fun initData(view: View, bundle: Bundle?) {
        super.initData(view, bundle)
        trackScreenView()
        setScanningState(0)
        // The process list is read when the button is tapped, not when the listener is bound, so
        // it holds whatever the presenter has loaded by then; a null list is passed as empty.
        view.findViewById<AppCompatButton>(code.R.id.btnMemClean).setNoDoubleClickListener(View.OnClickListener { CleanerMemoryDetailActivity.open(this@CleanerMemoryFragment, presenter.getRunningProcesses() ?: emptyList()) })
        // Checking here also starts the rationale dialog or the permission request when permission
        // is missing; in that case the counter is started later from the permission or settings
        // callbacks.
        if (isAutoCleanEnabled) {
            runProgressAnimation()
        }
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    private fun trackScreenView() {
        val bundle = Bundle()
        bundle.putString("screenName", ScreenName.getCurrentScreenName())
        bundle.putString("category", Category.getCategoryName())
        bundle.putString("label", ScreenName.getCurrentScreenName())
        Tools.trackEvent(activity?.application, activity, Action.getEventAction(), bundle)
    }

    fun getFragmentActivity(): FragmentActivity? {
        return activity
    }

    /**
     * Runs both when the counter finishes and from the presenter after loading; turning auto-clean
     * on first makes a load still in flight call back here when it is done.
     */
    override fun showCleaned() {
        presenter.setAutoClean(true)
        val listProcesses = presenter.getRunningProcesses()
        Tools.log(getLogTag(), "startTask listProcesses: " + listProcesses?.size)
        // A null list means no load has finished yet. If a scan was recorded, prepareCleaning
        // started a load whose callback will return here; otherwise no load was asked for, so
        // nothing-to-clean is shown at once. A non-null list, even one emptied by a load error, is
        // shown now.
        if (listProcesses != null) {
            if (listProcesses.isEmpty()) {
                showNothingToClean()
            } else {
                showResults(listProcesses)
            }
        } else if (!Preferences.isMemoryScanned()) {
            showNothingToClean()
        }
    }

    /**
     * From the detail activity, RESULT_OK marks memory cleaned and any other result restarts
     * scanning from 0. From app settings, permission is checked again because the user may have
     * granted it there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ActivityRequestCode.MEMORY_DETAIL_ACTIVITY.code) {
            if (resultCode == Activity.RESULT_OK) {
                Preferences.setMemoryCleaned()
                showNothingToClean()
            } else {
                setScanningState(0)
                runProgressAnimation()
            }
        } else if (requestCode == settingsRequestCode) {
            if (hasStoragePermissions()) {
                runProgressAnimation()
            } else {
                Tools.showToast(Res.getString2(R.string.text_permission_not_granted))
                val view = view
                view!!.findViewById<AppCompatTextView>(code.R.id.tvProgressText).text = Res.getString2(R.string.text_permission_not_granted)
                // The denial flag stays set, so a later refusal leads to the settings dialog
                // again.
                Preferences.setPermissionDenied(true)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Returns true only when both storage permissions are already held. Otherwise it shows the
     * rationale dialog or the system request and returns false, and the outcome arrives later in
     * onRequestPermissionsResult.
     */
    override fun isAutoCleanEnabled(): Boolean
        {
            if (hasStoragePermissions()) {
                return true
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationaleDialog()
            } else {
                requestStoragePermissions(permissionRequestCode)
            }
            return false
        }

    /**
     * Both read and write must be granted; the fragment must be attached, since a null activity
     * fails the cast.
     */
    private fun hasStoragePermissions(): Boolean {
        val activity = activity as Activity
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestStoragePermissions(requestCode: Int) {
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }

    /**
     * Only grantResults[0], the read permission as the first entry of the request array, decides
     * each branch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                runProgressAnimation()
            } else if (Preferences.isPermissionDenied()) {
                showSettingsDialog()
            } else {
                Tools.showToast(Res.getString2(R.string.text_permission_not_granted))
                val view = view
                view?.findViewById<AppCompatTextView>(code.R.id.tvProgressText)?.text = Res.getString2(R.string.text_permission_not_granted)
            }
        } else if (requestCode == rationaleRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                runProgressAnimation()
            } else {
                // A refusal after the rationale is remembered, so the next direct refusal opens
                // the settings dialog.
                Preferences.setPermissionDenied(true)
                Tools.showToast(Res.getString2(R.string.text_permission_not_granted))
                val view = view
                view?.findViewById<AppCompatTextView>(code.R.id.tvProgressText)?.text = Res.getString2(R.string.text_permission_not_granted)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Each emitted value is shown as a percent, the first value (0) starts the real load, and
     * completion calls showCleaned.
     */
    @SuppressLint("CheckResult", "SetTextI18n")
    private fun runProgressAnimation() {
        // Auto-clean is off while counting, so a load that finishes early only stores its list;
        // showCleaned at the end of the counter picks it up.
        presenter.setAutoClean(false)
        progressDisposables.add(Tools.createTaskSimulateDelayForPercent(40L).doOnComplete(io.reactivex.functions.Action {
            showCleaned()
        }).subscribe(Consumer<Long> { percent ->
            val v = view
            v?.findViewById<AppCompatTextView>(code.R.id.tvPercent)?.text = percent.toString() + "%"
            if (percent == 0L) {
                prepareCleaning()
            }
        }))
    }

    /**
     * Hide the clean button and load the running processes
     */
    private fun prepareCleaning() {
        view?.findViewById<AppCompatButton>(code.R.id.btnMemClean)?.visibility = View.INVISIBLE
        // A load is started only when a scan has been recorded; presenter.load() checks
        // permissions again before loading.
        if (Preferences.isMemoryScanned()) {
            presenter.load()
        }
    }

    /**
     * Show memory cleaning results. Show hidden view.
     */
    private fun showResults(listInfo: List<ProcessInfo>) {
        // Sums process sizes for the result text; for example, sizes of 1024 and 2048 bytes give
        // 3072. A total of 0 is treated as nothing to clean.
        var sumSize = 0L
        for (info in listInfo) {
            sumSize += info.size
        }
        if (sumSize > 0L) {
            val textMem: CharSequence = memoryInfoText
            if (textMem.isNotEmpty()) {
                view?.findViewById<AppCompatTextView>(code.R.id.tvPercent)?.visibility = View.VISIBLE
                view?.findViewById<AppCompatTextView>(code.R.id.tvPercent)?.text = textMem
            } else {
                view?.findViewById<AppCompatTextView>(code.R.id.tvPercent)?.visibility = View.INVISIBLE
            }
            view?.findViewById<AppCompatTextView>(code.R.id.tvProgressText)?.text = Res.getStringFormatted(R.string.text_finish_scanning_acceleration_succeed_size, Res.formatFileSize(sumSize, activity))
            view?.findViewById<AppCompatButton>(code.R.id.btnMemClean)?.visibility = View.VISIBLE
        } else {
            showNothingToClean()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showNothingToClean() {
        val textMem: CharSequence = memoryInfoText
        if (textMem.isNotEmpty()) {
            view?.findViewById<AppCompatTextView>(code.R.id.tvPercent)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatTextView>(code.R.id.tvPercent)?.text = textMem
        } else {
            view?.findViewById<AppCompatTextView>(code.R.id.tvPercent)?.visibility = View.INVISIBLE
        }
        view?.findViewById<AppCompatTextView>(code.R.id.tvProgressText)?.text = Res.getString2(R.string.text_finish_scanning_memory_succeed)
        view?.findViewById<AppCompatButton>(code.R.id.btnMemClean)?.visibility = View.INVISIBLE
    }

    /**
     * Rebuilt on each read. Internal used/free is added when the internal total is above 0, then
     * external busy/total on a new line when an SD card with a nonzero total exists. With only the
     * SD card part the text starts with a newline, and with neither it is empty, which hides
     * tvPercent.
     */
    private val memoryInfoText: String
        get() {
            var textMem = ""
            val totalMem = Tools.getTotalMemoryInternal()
            if (totalMem > 0) {
                textMem = Res.getStringFormatted(R.string.text_memory_internal, Res.formatFileSize(Tools.getUsedMemoryInternal()) + "/" + Res.formatFileSize(Tools.getFreeMemoryInternal()))
            }
            if (StorageTools.hasExternalSDCard() && StorageTools.getSDCardTotalSpace() != 0L) {
                textMem += "\n" + Res.getStringFormatted(R.string.text_memory_external, Res.formatFileSize(StorageTools.getSDCardBusySpace()) + "/" + Res.formatFileSize(StorageTools.getSDCardTotalSpace()))
            }
            return textMem
        }

    /**
     * Set scanning state for view
     *
     * @param state 0 shows the scanning progress, any other value shows the clean button
     */
    private fun setScanningState(state: Int) {
        if (state == 0) {
            view?.findViewById<AppCompatTextView>(code.R.id.tvPercent)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatTextView>(code.R.id.tvProgressText)?.text = Res.getString2(R.string.text_scanning_memory)
            view?.findViewById<AppCompatButton>(code.R.id.btnMemClean)?.visibility = View.INVISIBLE
        } else {
            view?.findViewById<AppCompatTextView>(code.R.id.tvPercent)?.visibility = View.INVISIBLE
            view?.findViewById<AppCompatButton>(code.R.id.btnMemClean)?.visibility = View.VISIBLE
        }
    }

    /**
     * Rational permissions using dialog window
     */
    private fun showRationaleDialog() {
        val title = getString(R.string.text_get_permissions_dialog_title)
        val message = getString(R.string.text_get_storage_for_clear_permissions_dialog_message)
        val positiveButtonText = getString(R.string.btn_ok)
        val negativeButtonText = getString(R.string.btn_cancel)
        // The positive button re-requests with the rationale code so the result handler takes the
        // rationale branch; the negative button only shows the not-granted message.
        SimpleDialog.show(beginFragmentTransaction(), title, message, positiveButtonText, negativeButtonText, object : SimpleDialog.Callback {
            override fun onOkClick() {
                try {
                    requestStoragePermissions(rationaleRequestCode)
                } catch (e: Throwable) {
                    Tools.logCrash(getLogTag(), "ERROR!! showRequestPermissionRationaleDialog()", e)
                }
            }

            override fun onSecondClick() {
                Tools.showToast(Res.getString2(R.string.text_permission_not_granted))
                val view = view
                view?.findViewById<AppCompatTextView>(code.R.id.tvProgressText)?.text = Res.getString2(R.string.text_permission_not_granted)
            }
        }, gaText = Label.getGaText())
    }

    /**
     * Rationale permissions with dialog window open settings
     */
    private fun showSettingsDialog() {
        val title = getString(R.string.text_get_permissions_dialog_title)
        val message = getString(R.string.text_get_permissions_settings_dialog_message)
        val positiveButtonText = getString(R.string.btn_ok_rational_settings)
        val negativeButtonText = getString(R.string.btn_cancel)
        SimpleDialog.show(beginFragmentTransaction(), title, message, positiveButtonText, negativeButtonText, object : SimpleDialog.Callback {
            override fun onOkClick() {
                try {
                    // Opening settings with settingsRequestCode brings the return into
                    // onActivityResult, where permission is checked again.
                    Tools.openApplicationSettings(this@CleanerMemoryFragment, settingsRequestCode)
                } catch (e: Throwable) {
                    Tools.logCrash(getLogTag(), "ERROR!! showRequestPermissionSettingsDialog()", e)
                }
            }

            override fun onSecondClick() {
                Tools.showToast(Res.getString2(R.string.text_permission_not_granted))
                view?.findViewById<AppCompatTextView>(code.R.id.tvProgressText)?.text = Res.getString2(R.string.text_permission_not_granted)
            }
        }, gaText = Label.getGaText())
    }

}
