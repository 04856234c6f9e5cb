/*
 * Drives the RAM acceleration screen: a simulated percent count runs first, then the presenter
 * loads running processes, and the screen shows either a cleanup offer or the good result. On API
 * 24 and up the scan first needs usage-stats permission, which is asked for through a dialog and
 * the system settings screen. The presenter's autoRefresh flag links the two sides. It is off
 * while the count runs and turned on by refresh(), so a load that finishes later calls refresh()
 * again. Results from the detail screen either record a finished acceleration or restart the scan.
 */
package code.ui.main_section_cleaner.acceleration

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.view.View

import code.data.ProcessInfo
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.ui.dialogs.SimpleDialog
import code.ui.main_section_cleaner.acceleration_detail.AccelerationDetailActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.interfaces.ITabView
import code.utils.setNoDoubleClickListener
import code.utils.tools.Tools

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action as RxAction
import io.reactivex.functions.Consumer
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_section_cleaner_acceleration.*
import vom.cleanfm.R

@SuppressLint("ValidFragment")
class CleanerAccelerationFragment : PresenterFragment(), CleanerAccelerationContract.View, ITabView {

    @Inject
    lateinit var cleanerPresenter: CleanerAccelerationContract.Presenter

    private val TAG: String = CleanerAccelerationFragment::class.java.simpleName
    override fun getLogTag(): String = TAG
    override fun getLayoutId(): Int = R.layout.fragment_section_cleaner_acceleration
    override fun getContext(): FragmentActivity? = activity

    /**
     * Request code for the usage-access settings screen; onActivityResult matches it to run
     * startLogic again.
     */
    private val usageAccessRequestCode = 1233

    /**
     * Subscription to the simulated percent count; it is replaced on each restart and disposed in
     * onDestroyView, so its callbacks stop writing to the views.
     */
    private var progressDisposable: Disposable? = null

    override val presenter: CleanerAccelerationContract.Presenter get() = cleanerPresenter

    companion object {
        fun newInstance() = CleanerAccelerationFragment()
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        cleanerPresenter.attachView(this)
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)
        setScanningState(0)
        /** Click listeners*/
        btnClean.setNoDoubleClickListener(View.OnClickListener {
            // Passes the detail screen the presenter's current process list, which is nullable,
            // and the RAM usage as a percent string such as "63%".
            AccelerationDetailActivity.open(
                this@CleanerAccelerationFragment,
                cleanerPresenter.getRunningProcesses(),
                "${Tools.getUsageRamMemoryInPercent()}%"
            )
        })
        // The scan starts here only when no preference delays or blocks it; otherwise it waits for
        // onTabSelected to be called.
        if (!Preferences.isScanStartDelayed() && !Preferences.isScanStartBlocked()) {
            onTabSelected()
        }
    }

    override fun onTabSelected() {
        trackScreen()
        startLogic()
    }

    /**
     * autoRefresh is turned on first so that, if the list is still null, the presenter's load
     * callback calls refresh() again when the list arrives.
     */
    override fun refresh() {
        cleanerPresenter.setAutoRefresh(true)
        val listProcesses = cleanerPresenter.getRunningProcesses()
        Tools.log(TAG, "startTask listProcesses: ${listProcesses?.size}")
        // A null list with scanning enabled leaves the screen unchanged while the load is pending.
        // An empty list, including the one stored after a load error, shows the good result.
        when {
            listProcesses != null ->
                when {
                    listProcesses.isEmpty() -> showDefaultResult()
                    else -> showResultFromProcesses(listProcesses)
                }
            !Preferences.isRunningProcessesScanEnabled() -> {
                showDefaultResult()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Back from the settings screen, startLogic checks the permission again, so a refusal
            // brings the dialog back.
            usageAccessRequestCode -> {
                startLogic()
            }
            ActivityRequestCode.ACCELERATION_DETAIL_ACTIVITY.code -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        Preferences.saveAccelerationDone()
                        showDefaultResult()
                    }
                    else -> {
                        // Any result other than RESULT_OK, such as backing out, resets the screen
                        // and runs the scan again.
                        setScanningState(0)
                        startLogic()
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        progressDisposable?.dispose()
        super.onDestroyView()
    }

    private fun trackScreen() {
        Tools.trackEvent(
            activity?.application,
            activity,
            Action.openScreen(),
            Bundle().apply {
                putString("screenName", ScreenName.cleanerAcceleration())
                putString("category", Category.screen())
                putString("label", ScreenName.cleanerAcceleration())
            })
    }

    private fun startLogic() {
        Tools.log(TAG, "startLogic()")
        // Only API 24 and up gate the scan on usage-stats permission; without it, the dialog asks
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//24api
            if (Tools.checkForPermissionUsageStats()) {
                startSimulatedProgress()
            } else {
                showUsageAccessDialog()
            }
        } else {
            startSimulatedProgress()
        }
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun startSimulatedProgress() {
        // autoRefresh stays off during the count, so a load that ends early draws nothing; the
        // refresh() on completion turns it back on and draws the result.
        cleanerPresenter.setAutoRefresh(false)
        val duration = 40L
        // Disposing first keeps a restart from running two counts that both write tvPercent.
        progressDisposable?.dispose()
        progressDisposable = Tools.createTaskSimulateDelayForPercent(duration)
                .doOnComplete(RxAction { refresh() })
                .subscribe(Consumer {
                    tvPercent.text = "$it%"
                    // A value of 0 hides the button and starts loading processes, and completion
                    // of the count calls refresh().
                    if (it == 0L) onProgressFinished()
                })
    }

    private fun onProgressFinished() {
        btnClean.visibility = View.INVISIBLE
        // With process scanning disabled nothing is loaded, and refresh() then falls through to
        // showDefaultResult.
        if (Preferences.isRunningProcessesScanEnabled()) {
            cleanerPresenter.load()
        }
    }

    private fun showResultFromProcesses(listProcesses: List<ProcessInfo>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//24api
            // On API 24 and up, the amount shown comes from Tools as a random percentage, not from
            // process sizes.
            showResult(Tools.getRandomRamMemoryOptimizationPercent())
        } else {
            // Below API 24 the process sizes are summed: 10 MB and 5 MB give 15 MB, formatted for
            // display. A total of 0 shows the good result instead.
            var size = 0L
            listProcesses.forEach { size += it.size }
            if (size > 0) {
                val spaceSaved = Res.formatFileSize(size, activity)
                showResult(spaceSaved)
            } else {
                showDefaultResult()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showResult(spaceSaved: String) {
        // Shows RAM usage as a percent and as used/total sizes, then sets the API-dependent text
        // and button label and shows the button.
        tvPercent.text = "${Tools.getUsageRamMemoryInPercent()}%"
        tvUsedMemory.visibility = View.VISIBLE
        tvUsedMemory.text = Res.getStringFormatted(
            R.string.text_ram_usage,
            Res.formatFileSize(Tools.getUsageRamMemory()) + "/" + Res.formatFileSize(Tools.getTotalRamMemory())
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//24api
            tvProgressText.text =
                    Res.getStringFormatted(
                        R.string.text_finish_scanning_acceleration_succeed_bad_above_24api,
                        spaceSaved
                    )
            btnClean.text =
                    Res.getString(R.string.text_btn_action_clean_above_24api)
        } else {
            tvProgressText.text =
                    Res.getStringFormatted(
                        R.string.text_finish_scanning_acceleration_succeed_size_below_24api,
                        spaceSaved
                    )
            btnClean.text =
                    Res.getString(R.string.text_btn_action_clean_below_24api)
        }
        btnClean.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun showDefaultResult() {
        // The good result shows the same RAM figures as showResult but keeps the clean button
        // hidden.
        tvPercent.text = "${Tools.getUsageRamMemoryInPercent()}%"
        tvUsedMemory.visibility = View.VISIBLE
        tvUsedMemory.text = Res.getStringFormatted(
            R.string.text_ram_usage,
            Res.formatFileSize(Tools.getUsageRamMemory()) + "/" + Res.formatFileSize(Tools.getTotalRamMemory())
        )
        tvProgressText.text =
                Res.getString(R.string.text_finish_scanning_acceleration_succeed_good)
        btnClean.visibility = View.INVISIBLE
    }

    /**
     * This fragment only ever passes 0. Any other value just shows the button.
     */
    private fun setScanningState(state: Int) {
        when (state) {
            0 -> {
                tvProgressText.text = Res.getString(R.string.text_progress_scanning_acceleration)
                btnClean.visibility = View.INVISIBLE
                // Below API 24 the used-memory line stays hidden while scanning; from API 24 it
                // stays visible.
                tvUsedMemory.visibility = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) View.INVISIBLE else View.VISIBLE//24api
            }
            else -> {
                btnClean.visibility = View.VISIBLE
            }
        }
    }

    private fun startUsageAccessSettings() = Tools.startActivityForResult(this, Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), usageAccessRequestCode)

    private fun showUsageAccessDialog() {
        val title = getString(R.string.text_title_access_to_appusage)
        val description = getString(R.string.text_description_access_to_appusage)
        val btnYes = getString(R.string.btn_ok_access_to_appusage)
        val btnNo = getString(R.string.btn_cancel)

        val manager = beginFragmentTransaction()

        // Every path through the dialog leads to a scan. Accepting goes through the settings
        // screen, while declining and the extra lambda callback start the scan directly.
        SimpleDialog.show(
            manager,
            title,
            description,
            btnYes,
            btnNo,
            object : SimpleDialog.Callback {
                override fun onOkClick() {
                    // Opening the settings screen can throw, for example when no activity handles
                    // the action; the scan then runs without usage access.
                    try {
                        // When startUsageAccessSettings returns false the scan starts here;
                        // otherwise it waits for onActivityResult.
                        if (!startUsageAccessSettings()) startSimulatedProgress()
                    } catch (e: Throwable) {
                        Tools.logCrash(TAG, "ERROR!! showRequestPermissionDialog()", e)
                    }
                }
                override fun onSecondClick() {
                    // Declining skips usage access and scans anyway.
                    startSimulatedProgress()
                }
            },{startSimulatedProgress()},
            Label.usageAccessDialog()
        )
    }

}
