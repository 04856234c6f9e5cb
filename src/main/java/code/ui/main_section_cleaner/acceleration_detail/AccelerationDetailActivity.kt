/*
 * Android screen that takes a list of running processes and a memory-usage percentage from its
 * intent extras and hands the processes to the presenter, which turns them into selectable app
 * rows in a RecyclerView. Tapping a row flips its selection and asks the presenter for a new
 * freed-RAM figure. The clean button passes the rows and the original processes to the presenter
 * for confirmation. View callbacks then switch to the done layout and run a simulated progress
 * counter that cycles app names and ends with the freed size and app count. The done button closes
 * with RESULT_OK; an empty process list closes with RESULT_CANCELED.
 */
package code.ui.main_section_cleaner.acceleration_detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.view.View

import code.data.ProcessInfo
import code.data.adapters.acceleration.item.AppItem
import code.data.adapters.acceleration.item.AppItemInfo
import code.data.adapters.base.FlexibleModelAdapter
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterActivity
import code.ui.dialogs.LoadingDialog
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.managers.ManagerNotifications
import code.utils.tools.Tools

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_cleaner_acceleration_detail.*

import vom.cleanfm.R

class AccelerationDetailActivity : PresenterActivity(),
    AccelerationDetailContract.View, FlexibleAdapter.OnItemClickListener {

    private val tag = AccelerationDetailActivity::class.java.simpleName
    /**
     * Holds the progress subscriptions and is cleared in onDestroy, so ticks stop touching the
     * views once the screen is gone.
     */
    private val disposables = CompositeDisposable()
    @Inject
    lateinit var presenter: AccelerationDetailPresenter
    private var adapter: FlexibleModelAdapter<AppItemInfo>? = null
    /**
     * Read from the extras on first access and cached; stays null if the extra is absent, so the
     * lookup is retried on the next access.
     */
    private var percentUsagesMemory: String? = null
        get() {
            if (field == null) {
                field = intent?.extras?.getString("PERCENT_USAGES_MEMORY")
            }
            return field
        }
    /**
     * Cached the same way as the percentage; a null or empty list makes initData close the screen
     * as empty.
     */
    private var processes: ArrayList<ProcessInfo>? = null
        get() {
            if (field == null) {
                field = intent?.extras?.getParcelableArrayList("LIST_PROCESSES")
            }
            return field
        }


    companion object {
        /**
         * The list is stored with an as? cast, so a List that is not an ArrayList is stored as
         * null and the opened screen finishes at once with RESULT_CANCELED.
         */
        fun open(objContext: Any, list: List<ProcessInfo>?, percent: String) {
            Tools.log(AccelerationDetailActivity::class.java.simpleName, "open()")
            val intent = Intent(Res.requireContext(), AccelerationDetailActivity::class.java)
                .putParcelableArrayListExtra("LIST_PROCESSES", list as? ArrayList<ProcessInfo>)
                .putExtra("PERCENT_USAGES_MEMORY", percent)
            Tools.startActivityForResult(
                objContext,
                intent,
                ActivityRequestCode.ACCELERATION_DETAIL_ACTIVITY.code
            )
        }
    }

    override fun getLogTag(): String = tag

    override val layoutId = R.layout.activity_cleaner_acceleration_detail

    override fun createPresenter(): BaseContract.Presenter<*>? = presenter

    override fun initData(bundle: Bundle?) {
        // showEmptyState only calls finish, so the setup below still runs for this instance.
        if (processes.isNullOrEmpty())
            showEmptyState()
        // Any value other than 2 shows the choosing layout.
        showState(1)
        // Set listeners
        tvToolbar.setOnClickListener { showEmptyState() }
        btnClean.setOnClickListener { onCleanClick() }
        btnDone.setOnClickListener { setResult(Activity.RESULT_OK);finish() }

        // Set adapter
        adapter = FlexibleModelAdapter(ArrayList(), this)
        adapter?.setAnimationOnForwardScrolling(true)?.setMode(2)
        // The synthetic view can be null, so the RecyclerView is only configured when it exists in
        // the layout.
        list.run {
            if (this != null) {
                layoutManager = SmoothScrollLinearLayoutManager(this@AccelerationDetailActivity)
                adapter = this@AccelerationDetailActivity.adapter
                setHasFixedSize(true)
                itemAnimator = DefaultItemAnimator()
            }
        }
        ManagerNotifications.removeShortcutBadger(this)
    }


    override fun sendEvent() {
        Tools.trackEvent(
            application,
            this,
            Action.openScreen(),
            Bundle().apply {
                putString("screenName", ScreenName.accelerationDetail())
                putString("category", Category.screen())
                putString("label", ScreenName.accelerationDetail())
            }
        )
    }

    override fun initViews() {
        // The lateinit presenter must already be injected here; attaching it first lets
        // loadRunningApps report back through this View.
        presenter.attachView(this)
        loadProcesses(processes?.toList())
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)

    }

    /*###########################################################
    #################### Override of View ####################
    ###########################################################*/

    override fun showAppItems(list: List<AppItemInfo>) {
        LoadingDialog.dismissDialog(loadingDialog)
        // The plural string is filled with the item count, for example 3 gives the three-apps form
        // used in the title.
        val appsMessage = Res.requireResources().getQuantityString(R.plurals.apps, list.size, list.size)
        tvTitle?.text =  getString(R.string.text_title_acceleration_detail_list, appsMessage)
        adapter?.updateDataSet(list)
        // Below API 24 the freed RAM is computed from the current selection; from API 24 on, the
        // passed percentage is shown, or the live RAM usage percentage when none was passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            refreshSelection()
            btnClean.text = Res.getString2(R.string.text_btn_action_clean_below_24api)
        } else {
            showMessage(percentUsagesMemory ?: "${Tools.getUsageRamMemoryInPercent()}%")
            btnClean.text = Res.getString2(R.string.text_btn_action_clean_above_24api)
        }
        btnClean.visibility = View.VISIBLE
    }

    override fun showEmptyState() {
        LoadingDialog.dismissDialog(loadingDialog)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun showReleasedSize(release_size: Long) {
        // Only the time of this acceleration is stored; the size argument is not shown here.
        Preferences.setLastTimeAcceleration(System.currentTimeMillis())
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun showKilledApps(
        release_size: Long,
        listAppForDisplayInProgress: List<String>
    ) {
        Preferences.setLastTimeAcceleration(System.currentTimeMillis())
        // At most 50 names are cycled, so the step below is at least 2; the final count in
        // showDone still uses the full list size.
        val list = (if (listAppForDisplayInProgress.size >= 50) listAppForDisplayInProgress.subList(0, 50) else listAppForDisplayInProgress)
        // Создаем задачу-дилей

        val nrInProgress = 100 / list.size
        // Each emitted value is shown as a percentage; on completion the freed size, formatted as
        // a file size, replaces it.
        disposables.add(Tools.createTaskSimulateDelayForPercent(40L)
            .doOnComplete(io.reactivex.functions.Action { showDone(Res.formatFileSize(release_size), listAppForDisplayInProgress.size) })
            .subscribe(Consumer<Long> { currentProgress ->
                tvDoneProgress.text = "$currentProgress%"
                onProgressUpdate(list, nrInProgress, currentProgress)
            }))
    }


    override fun showMessage(size: String) {
        tvMemoryForClean.text = size
    }

    override fun finishAcceleration() {
        val str = getString(R.string.text_empty_selection_apps)
        Tools.showToast(str,false)
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun showProcesses(list: List<ProcessInfo>, release_size: Long) {
         showState(2)

        var appNames: List<String> = list.map{it.appName}
        // Same 50-name cap as in showKilledApps, so every process is killed but only the first 50
        // names are shown.
        appNames = appNames.let { if(it.size>=50) it.subList(0,50) else it }
        val nrInProgress = 100 / appNames.size
        disposables.add(Tools.createTaskSimulateDelayForPercent(40L).doOnComplete(
            io.reactivex.functions.Action { showDone(Res.formatFileSize(release_size), list.size) })
            .subscribe(Consumer<Long> { currentProgress ->
                tvDoneProgress.text = "$currentProgress%"
                // The processes are killed once the simulated progress reaches 10%
                if (currentProgress == 10L)
                    // The kill uses the full process list, and it only runs if the counter emits
                    // exactly 10.
                    presenter.killProcesses(list, list.map{it.appName})
                onProgressUpdate(appNames, nrInProgress, currentProgress)
            }))
    }

    private fun onProgressUpdate(list: List<String>, nrInProgress: Int, currentProgress: Long) {
        // With step 12, values 0, 12, …, 84 show names 0 to 7; at 96 the index is 8, getOrNull
        // returns null and the last name stays.
        if (currentProgress % nrInProgress == 0L) {/*Current text application*/
            with(list.getOrNull((currentProgress / nrInProgress).toInt())) {
                if (this != null)
                    tvDoneText.text = Res.getStringFormatted(R.string.text_finish_cleaning_acceleration_progress, this)
            }
        }
    }

    override fun showProcessesAndNames(list: List<ProcessInfo>,listAppForDisplayInProgress: List<String>) {
        // Unlike showProcesses, there is no simulated counter here; the kill goes straight to the
        // presenter with the given display names.
        showState(2)
        presenter.killProcesses(list, listAppForDisplayInProgress)
    }

    override fun showLoadingDialog(show: Boolean, dismiss: (() -> Unit)?) {
        // When a dismiss lambda is given, cancelling the dialog calls it; with null no cancel
        // callback is set. A false flag hides the dialog.
        if(show) setLoadingDialog(LoadingDialog.showDialog(loadingDialog, getFragmentTransaction(), "", if (dismiss!=null){object : LoadingDialog.Companion.Callback {
            override fun onCancelled() {
                dismiss.invoke()
            }
        }} else null))
        else LoadingDialog.dismissDialog(loadingDialog)
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        // Only a row whose item and model are both present gets its selection flipped; the row is
        // still redrawn and the freed RAM recomputed.
        var appItem: AppItem? = null
        val item: AppItemInfo? = adapter?.getItem(position)
        if(adapter!=null&&item!=null){
            appItem = item.model
        }

        appItem?.let {
            it.selected = !it.selected
        }
        adapter?.notifyItemChanged(position)
        refreshSelection()
        return true
    }

    /*###########################################################
    #################### UI Helper methods ###################
    ###########################################################*/

    private fun loadProcesses(processes: List<ProcessInfo>?) {
        presenter.loadRunningApps(processes)
    }

    private fun onCleanClick() {
        // Every current row is passed, selected or not, together with the processes from the
        // intent.
        val processToKillList = adapter?.getCurrentItems()
        presenter.prepareKillConfirmation(processToKillList, processes)
    }

    private fun refreshSelection() {
        val processToKillList = adapter?.getCurrentItems()
        presenter.showFreedRam(processToKillList)
    }

    private fun showState(state: Int) {
        when (state) {
            // 2 is the done layout; all other values restore the choosing layout.
            2 -> {
                rlStateChoosing.visibility = View.GONE
                rlStateDone.visibility = View.VISIBLE
            }
            else -> {
                rlStateChoosing.visibility = View.VISIBLE
                rlStateDone.visibility = View.GONE
            }
        }
    }

    private fun showDone(doneText: String?, sizeList: Int) {
        // Replaces the last progress percentage with the freed size text and shows the done
        // button, which closes with RESULT_OK.
        tvDoneProgress.text = doneText

        val appsMessage = Res.requireResources().getQuantityString(R.plurals.apps, sizeList, sizeList)
        tvDoneText.text = Res.getStringFormatted(R.string.text_finish_cleaning_acceleration_succeed, appsMessage)
        btnDone.visibility = View.VISIBLE
    }
}
