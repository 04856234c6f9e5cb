/*
 * Lets the user pick which of a passed-in list of memory-using processes to clean, then plays a
 * timed progress display while the presenter clears them. open() packs the list into the intent.
 * initData reads it back, wires the buttons and the list, and after layout asks
 * CleanerMemoryDetailPresenter to load app items, which come back through showAppItems. Each item
 * tap toggles that item's selection, and the presenter re-sums the selected sizes for showMessage.
 * Clean switches to the done layout and calls clearCache, whose callbacks start showProcesses.
 * Done returns RESULT_OK, while an empty process list, a missing storage permission or a toolbar
 * tap finish through showEmptyState with RESULT_CANCELED.
 */
package code.ui.main_section_cleaner.memory_detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import code.data.ProcessInfo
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
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import vom.cleanfm.R

class CleanerMemoryDetailActivity : PresenterActivity(),
    CleanerMemoryDetailContract.View, FlexibleAdapter.OnItemClickListener {

    companion object {
        /**
         * The as? cast yields null when the list is not an ArrayList, so the extra is null and
         * initData then finishes the screen through showEmptyState. The result comes back to
         * objContext under the MEMORY_DETAIL_ACTIVITY request code.
         */
        fun open(objContext: Any,
                 list: List<ProcessInfo>) {
            Tools.log(CleanerMemoryDetailActivity::class.java.simpleName, "open()")
            val intent = Intent(Res.getAppContext(), CleanerMemoryDetailActivity::class.java)
                .putParcelableArrayListExtra(
                    "LIST_PROCESSES",
                    list as? ArrayList<ProcessInfo>
                )
            Tools.startActivityForResult(
                objContext,
                intent,
                ActivityRequestCode.MEMORY_DETAIL_ACTIVITY.code)
        }
    }

    override fun getLogTag(): String = CleanerMemoryDetailActivity::class.java.simpleName

    override val layoutId: Int = R.layout.activity_cleaner_memory_detail

    /**
     * presenter is a lateinit field, so reading it here before injection has run throws.
     */
    override fun createPresenter(): BaseContract.Presenter<*>? = presenter

    @Inject
    protected lateinit var presenter: CleanerMemoryDetailPresenter

    override fun initViews() {
        // Presenter callbacks such as showAppItems and showEmptyState reach this activity through
        // the view attached here.
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    /**
     * Reads the list from the intent once and caches it in processes. A null intent or a missing
     * extra leaves it null, and the lookup is tried again on the next call.
     */
    private fun getProcesses(): ArrayList<ProcessInfo>? {
        if (processes == null) {
            processes = intent?.extras?.getParcelableArrayList("LIST_PROCESSES")
        }
        return processes
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A null or empty list leaves nothing to choose from, so the screen finishes with
        // RESULT_CANCELED.
        if (getProcesses().isNullOrEmpty()) showEmptyState()

        // Starts in the choosing layout; cleanSelectedApps later swaps to the done layout.
        showStateLayout(false)

        val toolbar: AppCompatTextView
        toolbar = findViewById(code.R.id.tvToolbar)
        // Tapping the toolbar backs out the same way as an empty list, with RESULT_CANCELED.
        toolbar.setOnClickListener {
            showEmptyState()
        }

        val btnClean: AppCompatButton = findViewById(code.R.id.btnClean)
        btnClean.setOnClickListener {
            // Both read and write external storage must be granted. Otherwise the user is told,
            // and the screen closes as cancelled instead of cleaning.
            if (!hasStoragePermissions()) {
                Tools.showToast(Res.getString(R.string.text_permission_not_granted))
                showEmptyState()
            } else {
                cleanSelectedApps()
            }
        }

        val btnDone: AppCompatButton = findViewById(code.R.id.btnDone)
        btnDone.setOnClickListener {
            // btnDone is only made visible in showProcesses once the progress completes, and this
            // is the only path that returns RESULT_OK.
            setResult(Activity.RESULT_OK)
            finish()
        }

        // Starts empty; showAppItems fills it once the presenter has loaded the apps, and taps
        // arrive in onItemClick.
        adapter = FlexibleModelAdapter(ArrayList(), this)
        adapter?.setAnimationOnForwardScrolling(true)?.setMode(2)

        findViewById<RecyclerView?>(code.R.id.list)
            ?.layoutManager =
            SmoothScrollLinearLayoutManager(this)

        findViewById<RecyclerView?>(code.R.id.list)?.adapter = adapter
        findViewById<RecyclerView?>(code.R.id.list)?.setHasFixedSize(true)

        findViewById<RecyclerView?>(code.R.id.list)?.itemAnimator = DefaultItemAnimator()

        // Loading is posted to the list, so it runs after the view is laid out rather than during
        // initData.
        findViewById<RecyclerView?>(code.R.id.list)
            ?.post {
                loadProcesses(getProcesses()?.toList())
            }

        ManagerNotifications.removeShortcutBadger(this)
    }

    override fun sendEvent() {
        Tools.trackEvent(
            application,
            this,
            Action.openScreen(),
            Bundle().apply {
                putString("screenName", ScreenName.memoryDetail())
                putString("category", Category.screen())
                putString("label", ScreenName.memoryDetail())
            }
        )
    }

    override fun showEmptyState() {
        // Dismisses any loading dialog first, so it is not left attached to the finishing
        // activity.
        LoadingDialog.dismissDialog(loadingDialog)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun showLoadingDialog(show: Boolean, callback: (() -> Unit)?) {
        if (show) {
            // The returned dialog is stored as the current loadingDialog, so a later call with
            // show false, or showAppItems, can dismiss it. A given callback runs from onCancelled.
            setLoadingDialog(
                if (callback != null)
                    LoadingDialog.showDialog(loadingDialog, getFragmentTransaction(), "",
                        object : LoadingDialog.Companion.Callback {
                            override fun onCancelled() {
                                callback.invoke()
                            }
                        })
                else
                    LoadingDialog.showDialog(loadingDialog, getFragmentTransaction(), "", null)
            )
        } else {
            LoadingDialog.dismissDialog(loadingDialog)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs for any request code. If either storage permission is still missing on return, the
        // screen closes with RESULT_CANCELED before the base handler runs.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Tools.showToast(Res.getString(R.string.text_permission_not_granted))
            showEmptyState()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private var adapter: FlexibleModelAdapter<AppItemInfo>? = null
    private var processes: ArrayList<ProcessInfo>? = null
    /**
     * Holds the progress timer from showProcesses, so onDestroy can stop it.
     */
    private var cleaningDisposable: Disposable? = null

    override fun onItemClick(view: View?, position: Int): Boolean {
        // Flips the tapped item's selection and redraws only that row. The presenter then re-sums
        // the selected sizes into the memory label.
        adapter?.getItem(position)?.model?.let { model->
            model.selected = !model.selected
        }
        adapter?.notifyItemChanged(position)
        presenter.updateSelectedSize(adapter?.getCurrentItems())
        return true
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun showProcesses(list: List<ProcessInfo>) {
        // The clean time is recorded when the progress starts, not when it completes.
        Preferences.setLastMemoryCleanTime(System.currentTimeMillis())
        // At most 50 app labels are cycled through while the progress runs
        val objects = list.map {
            it.appName
        }.let {
            if (it.size >= 50) {
                it.subList(0, 50)
            } else {
                it
            }
        }
        // Percent points between label changes. With 4 labels it is 25, so labels 0 to 3 appear at
        // 0, 25, 50 and 75 percent. The cap of 50 labels keeps it at least 2. objects must be
        // non-empty; cleanSelectedApps only passes a non-empty selection to clearCache.
        val dividerForProgressCount = 100 / objects.size
        // Total size of all cleaned processes. It replaces the percent text when the timer
        // completes.
        val progress = list.map { it.size }.sum()
        // Each emitted value is used as a percent: it updates the progress text and possibly the
        // app label. On completion the done texts are set and Done is shown.
        cleaningDisposable = Tools.createTaskSimulateDelayForPercent(40L)
            .doOnComplete {
                findViewById<AppCompatTextView>(code.R.id.tvDoneTitle)
                    .text = Res.getString(R.string.text_finish_scanning_memory_title_end)
                findViewById<AppCompatTextView>(code.R.id.tvDoneProgress)
                    .text = Res.formatFileSize(progress)
                findViewById<AppCompatTextView>(code.R.id.tvDoneText).visibility = View.INVISIBLE
                findViewById<AppCompatButton>(code.R.id.btnDone).visibility = View.VISIBLE
            }
            .subscribe {
                findViewById<AppCompatTextView>(code.R.id.tvDoneProgress).text = "$it%"

                updateCleaningText(objects, dividerForProgressCount, it)
            }
    }

    override fun onDestroy() {
        // Stops the timer, so its callbacks no longer touch the views of a destroyed activity.
        cleaningDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Left empty: this screen reports cleaning through showProcesses only.
     */
    override fun showFinishedProcesses(list: List<ProcessInfo>) { }

    override fun showAppItems(list: List<AppItemInfo>) {
        LoadingDialog.dismissDialog(loadingDialog)
        // The plural form and the number both come from list.size.
        val appsCount = Res.getResources().getQuantityString(R.plurals.apps, list.size, list.size)
        findViewById<AppCompatTextView?>(code.R.id.tvTitle)?.text =
            getString(R.string.text_title_memory_detail_list, appsCount)

        adapter?.updateDataSet(list)
        // Recomputes the selected total for the fresh items, so the memory label matches the new
        // list.
        presenter.updateSelectedSize(adapter?.getCurrentItems())
    }

    private fun loadProcesses(processes: List<ProcessInfo>?) {
        presenter.loadApps(processes)
    }

    // Shows the next app label each time the percent reaches another step
    private fun updateCleaningText(appsLabels: List<String?>,
                                   dividerForProgressCount: Int,
                                   percentValue: Long) {
        // Changes the label only at exact multiples of the divider. For example, with 3 labels the
        // divider is 33, so labels change at 0, 33 and 66. Percent 99 gives index 3, which
        // getOrNull turns into null, so the last label stays.
        if (percentValue % dividerForProgressCount == 0L) {
            val title = appsLabels.getOrNull((percentValue / dividerForProgressCount).toInt())
            title?.let {
                findViewById<AppCompatTextView>(code.R.id.tvDoneText)
                    .text = Res.getStringFormatted(R.string.text_finish_cleaning_memory_progress, it)
            }

        }
    }

    private fun showStateLayout(isDone: Boolean) {
        if (isDone) {
            findViewById<LinearLayout>(code.R.id.rlStateChoosing).visibility = View.GONE
            findViewById<LinearLayout>(code.R.id.rlStateDone).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(code.R.id.rlStateChoosing).visibility = View.VISIBLE
            findViewById<LinearLayout>(code.R.id.rlStateDone).visibility = View.GONE
        }
    }

    override fun showMessage(size: String) {
        findViewById<AppCompatTextView>(code.R.id.tvMemoryForClean).text = size
    }

    private fun cleanSelectedApps() {
        // Collects the processes of the selected items. Every item must have a model, since !!
        // throws otherwise.
        val list = adapter?.getCurrentItems()?.filter { it.model!!.selected }
            ?.map { it.model!!.process }
        if (!list.isNullOrEmpty()) {
            // The done layout is shown before the clean starts, so the progress texts are on
            // screen when showProcesses fills them.
            showStateLayout(true)
            presenter.clearCache(list)
        } else {
            Tools.showToast(getString(R.string.text_empty_selection_apps), false)
        }
    }

    /**
     * 0 is PackageManager.PERMISSION_GRANTED, so both storage permissions must be granted.
     */
    private fun hasStoragePermissions(): Boolean =
        (ContextCompat.checkSelfPermission(
            this,
            "android.permission.READ_EXTERNAL_STORAGE"
        )
                == 0) && (ContextCompat.checkSelfPermission(
            this,
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ) == 0)
}
