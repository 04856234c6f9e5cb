/*
 * Builds and runs the screen that lists running apps, lets the user confirm which to stop, and
 * reports how much memory was released. loadRunningApps turns a process list into display items
 * through the icon task. prepareKillConfirmation collects the selected processes and hands them to
 * the view. killProcesses then reports a released size: before N it uses the task's value or the
 * summed process sizes, and from N it uses the change in free RAM. destroy cancels both tasks.
 */
package code.ui.main_section_cleaner.acceleration_detail

import android.annotation.SuppressLint
import android.os.Build

import code.SuperCleanerApp
import code.data.ProcessInfo
import code.data.adapters.acceleration.item.AppItem
import code.data.adapters.acceleration.item.AppItemInfo
import code.jobs.task.cleaner.KillRunningProcessesTask
import code.jobs.task.manager.GetAppsIconTask
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.managers.ManagerNotifications
import code.utils.tools.Tools

import io.reactivex.functions.Consumer

import kotlin.math.abs

class AccelerationDetailPresenter(killProcesTask: KillRunningProcessesTask, getApkIconTask: GetAppsIconTask) : BasePresenter<AccelerationDetailContract.View>(), AccelerationDetailContract.Presenter {

    private val killProcessesTask = killProcesTask

    private val appsIconTask = getApkIconTask

    private val tag = AccelerationDetailPresenter::class.java.simpleName

    override fun getLogTag(): String = tag

    override fun onViewAttached() {
        ManagerNotifications.hideNotificationById(SuperCleanerApp.appContext, 6)
    }

    override fun destroy() {
        killProcessesTask.cancel()
        appsIconTask.cancel()
        super.destroy()
    }

    fun loadRunningApps(list: List<ProcessInfo>?) {
        view.showLoadingDialog(true, null)

        val listModel = mutableListOf<AppItemInfo>()
        // A null or empty result leaves listModel empty, and the empty state is shown.
        appsIconTask.execute(list, Consumer({
            it
                    ?.filter { it.needShow }
                    ?.forEach { listModel.add(AppItemInfo(AppItem(it, true)))}

            // For example, 5 processes of which 2 have needShow give 2 items; if none has
            // needShow, the empty state is shown.
            if (!listModel.isEmpty()) {
                view.showAppItems(listModel)
            } else {
                view.showEmptyState()
            }
        }), Consumer {
            // A failed icon task shows the same empty state as a result with nothing to show.
            view.showEmptyState()
        })
    }

    @SuppressLint("CheckResult", "ResourceType")
    fun killProcesses(selectedList: List<ProcessInfo>, listAppForDisplayInProgress: List<String>) {
        // Free RAM is sampled before the task starts so that the N and above branches can take the
        // difference afterwards. Because abs is used, the result is never negative: a start of
        // 1200 and an end of 1500 gives 300.
        val startRamValue = Tools.getFreeRamMemory()

        killProcessesTask.execute(selectedList, Consumer {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                view.showReleasedSize(it)
            } else {
                // on N and above the released memory is measured as the change of free RAM
                val endRamValue = Tools.getFreeRamMemory()
                view.showKilledApps(abs(endRamValue - startRamValue), listAppForDisplayInProgress)
            }
        }, Consumer {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Before N, the error path reports the summed sizes of the selected processes, so
                // sizes 100 and 250 report 350.
                var totalRam = 0L
                selectedList.forEach {
                    totalRam += it.size
                }
                view.showReleasedSize(totalRam)
            } else {
                val endRamValue = Tools.getFreeRamMemory()
                val different = abs(endRamValue - startRamValue)
                view.showKilledApps(different, listAppForDisplayInProgress)
            }
        })
    }

    fun prepareKillConfirmation(list: MutableList<AppItemInfo>?, list1: MutableList<ProcessInfo>?) {
        // A null list makes processList null, which leads to finishAcceleration; the !! throws if
        // a listed item has no model.
        val processList = list?.filter {
            it.model!!.selected
        }?.map {
            it.model!!.process
        }

        if (processList.isNullOrEmpty()) {
            view.finishAcceleration()
        } else {
            var size = 0L
            processList.forEach {
                size += it.size
            }

            // processList is copied so that hidden processes can be appended without changing the
            // names list.
            val processesForKill = processList.toMutableList()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Before N, only the selected processes are passed, together with their summed
                // size.
                view.showProcesses(processesForKill, size)
            } else {
                // hidden processes are added as well
                list1?.let { processesForKill.addAll(it.filter { !it.needShow }) }
                // The names cover the selected items only, so the final count matches what was
                // chosen.
                val namesList = processList.map { it.appName }
                view.showProcessesAndNames(processesForKill, namesList.toMutableList())
            }
        }
    }

    fun showFreedRam(list: MutableList<AppItemInfo>?){
        // From N on, nothing is shown here. A null list sums to 0 and is still formatted and
        // shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val processList = list?.filter {
                it.model!!.selected
            }?.map {
                it.model!!.process
            }
            var size = 0L
            processList?.forEach {
                size += it.size
            }
            view.showMessage(Res.formatFileSize(size))
        }
    }
}
