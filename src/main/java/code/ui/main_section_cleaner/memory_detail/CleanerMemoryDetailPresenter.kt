/*
 * Backs the memory detail screen. It turns a list of processes into selectable app items through
 * GetAppsIconTask, runs ClearCacheTask on the chosen processes and reports the summed size of the
 * current selection. Results reach the screen only through the attached view.
 */
package code.ui.main_section_cleaner.memory_detail

import code.SuperCleanerApp
import code.data.ProcessInfo
import code.data.adapters.acceleration.item.AppItem
import code.data.adapters.acceleration.item.AppItemInfo
import code.jobs.task.cleaner.ClearCacheTask
import code.jobs.task.manager.GetAppsIconTask
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.managers.ManagerNotifications
import io.reactivex.functions.Consumer

class CleanerMemoryDetailPresenter(private val clearCacheTask: ClearCacheTask,
                                   private val getApkIconTask: GetAppsIconTask
): BasePresenter<CleanerMemoryDetailContract.View>(), CleanerMemoryDetailContract.Presenter {

    private val tag = CleanerMemoryDetailPresenter::class.java.simpleName
    override fun getLogTag(): String { return tag }

    override fun onViewAttached() {
        ManagerNotifications.hideNotificationById(
            SuperCleanerApp.appContext,
            7)
    }

    /**
     * Cancels the tasks that loadApps and clearCache start, before the base teardown.
     */
    override fun destroy() {
        clearCacheTask.cancel()
        getApkIconTask.cancel()
        super.destroy()
    }

    /**
     * Shows a loading dialog with no cancel callback. showAppItems dismisses it on success; on an
     * empty result or an error, showEmptyState dismisses it and closes the screen.
     */
    fun loadApps(processes: List<ProcessInfo>?) {
        val items = ArrayList<AppItemInfo>()
        view.showLoadingDialog(true, null)
        getApkIconTask.execute(processes, Consumer { list ->
            // Only processes that take up memory are offered for cleaning
            list.filter { it.size > 0 }
                .map { AppItem(it, true) }
                .forEach { items.add(AppItemInfo(it)) }
            if (items.isNotEmpty()) view.showAppItems(items)
            else view.showEmptyState()
        }, Consumer {
            view.showEmptyState()
        })
    }

    fun clearCache(list: List<ProcessInfo>) {
        clearCacheTask.execute(list, Consumer {
            // Both consumers start the progress display, so a failed clean still ends on the
            // Done button.
            view.showProcesses(list)
        }, Consumer {
            view.showProcesses(list)
        })
    }

    /**
     * Sums the sizes of the selected items only. For example, selected sizes 1024 and 2048 give
     * 3072 before formatting, and a null list gives 0.
     */
    fun updateSelectedSize(items: List<AppItemInfo>?) {
        val processSize = items?.filter { it.model!!.selected }
            ?.map { it.model!!.process }
            ?.map { it.size }
            ?.sum() ?: 0L
        view.showMessage(Res.formatFileSize(processSize))
    }
}
