/*
 * Holds the running-process list for the acceleration screen, filled by GetRunningProcessesTask.
 * After a load it calls the view's refresh() only while autoRefresh is on.
 */
package code.ui.main_section_cleaner.acceleration

import code.data.ProcessInfo
import code.jobs.task.cleaner.GetRunningProcessesTask
import code.ui.base.BasePresenter

import io.reactivex.functions.Consumer

class CleanerAccelerationPresenter constructor(private val getRunningProcessesTask: GetRunningProcessesTask)
    : BasePresenter<CleanerAccelerationContract.View>(), CleanerAccelerationContract.Presenter {
    private val logTag: String = CleanerAccelerationPresenter::class.java.simpleName
    override fun getLogTag(): String = logTag

    /**
     * The list stays null until a load ends, and the view reads null as still loading.
     */
    private var processes: List<ProcessInfo>? = null
    private var autoRefresh = false

    override fun destroy() {
        // Cancels any pending load so that no callback reaches the view after destroy.
        getRunningProcessesTask.cancel()
        super.destroy()
    }

    override fun setAutoRefresh(autoRefresh: Boolean) {
        this.autoRefresh = autoRefresh
    }

    override fun load() {
        getRunningProcessesTask.execute(true, Consumer {
            processes = it
            if (autoRefresh) {
                view.refresh()
            }
        }, Consumer {
            // An error stores an empty list, so the view shows the good result instead of waiting.
            processes = listOf()
            if (autoRefresh) {
                view.refresh()
            }
        })
    }

    override fun getRunningProcesses(): List<ProcessInfo>? = processes
}
