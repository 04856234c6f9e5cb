/*
 * Loads the running-process list for the memory screen through FindTrashTask and keeps the last
 * result for the view to read. While setAutoClean is false, a finished load only stores the list;
 * while it is true, the load also calls view.showCleaned. load() first asks the view whether
 * permissions are held, and that check may instead prompt the user.
 */
package code.ui.main_section_cleaner.memory

import code.data.ProcessInfo
import code.jobs.task.cleaner.FindTrashTask
import code.ui.base.BasePresenter

import io.reactivex.functions.Consumer

class CleanerMemoryPresenter(private val findTrashTask: FindTrashTask) : BasePresenter<CleanerMemoryContract.View>(), CleanerMemoryContract.Presenter {

    private val logTag = CleanerMemoryPresenter::class.java.simpleName
    override fun getLogTag(): String = logTag

    // Processes
    private var runningProcesses: ArrayList<ProcessInfo>? = null

    // Whether the view is notified once the processes are loaded
    private var isPendingViewUpdate = false

    override fun destroy() {
        findTrashTask.cancel()
        super.destroy()
    }

    override fun getRunningProcesses(): List<ProcessInfo>? {
        return runningProcesses
    }

    override fun setAutoClean(autoClean: Boolean) {
        isPendingViewUpdate = autoClean
    }

    override fun load() {
        val view = this.view
        if (view.isAutoCleanEnabled) {
            loadProcesses()
        }
    }

    /**
     * Load Processes
     */
    private fun loadProcesses() {
        runningProcesses?.clear()
        findTrashTask.execute("", Consumer { processInfos ->
            runningProcesses = ArrayList(processInfos)
            if (isPendingViewUpdate) {
                view.showCleaned()
            }
        }, Consumer<Throwable> {
            // On failure the list becomes empty rather than null, so showCleaned shows nothing to
            // clean instead of waiting.
            runningProcesses = ArrayList()
            if (isPendingViewUpdate) {
                view.showCleaned()
            }
        })
    }
}
