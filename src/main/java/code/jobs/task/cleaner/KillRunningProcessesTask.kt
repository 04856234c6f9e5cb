/*
 * Tries to stop each given app through a series of independent methods, then returns the sum of
 * the sizes recorded in the list. Each attempt sits in its own try/catch that swallows every
 * Throwable. A refused permission, a missing hidden method or a failed shell command therefore
 * never stops the later attempts or the next process. The total is built from ProcessInfo.size
 * before any attempt runs, so it reflects reported sizes whether or not a kill succeeded.
 */
package code.jobs.task.cleaner

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import code.data.ProcessInfo
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.Tools
import java.lang.reflect.Method
import java.util.concurrent.Executor

class KillRunningProcessesTask(mainThread: MainThread, executor: Executor) : BaseTask<List<ProcessInfo>, Long>(mainThread, executor) {

    private val tag: String = KillRunningProcessesTask::class.java.simpleName

    @Suppress("UNCHECKED_CAST")
    override fun buildObservable(param: List<ProcessInfo>): Long {
        return killProcesses(param as List<ProcessInfo>)
    }

    fun killProcesses(params: List<ProcessInfo>): Long {
        Tools.logE(tag, "process(${params.size})")
        return killProcessList(params)
    }

    private fun killProcessList(processList: List<ProcessInfo>): Long {
        val manager = Res.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var freeSize = 0L
        for (process in processList) {
            // The size is added before any kill attempt, so it counts even when every attempt
            // fails.
            freeSize = freeSize.plus(process.size)

            try {
                manager.killBackgroundProcesses(process.appPackage)
            } catch (e: Throwable) {
            }
            try {
                // forceStopPackage is looked up by reflection. If it is not found or not
                // accessible, the exception is swallowed.
                val c = Class.forName("android.app.ActivityManager")
                val getActivityManager = c.getMethod("forceStopPackage", String::class.java)
                getActivityManager.invoke(manager, process.appPackage)
            } catch (e: Throwable) {
            }
            try {
                Process.killProcess(process.pid)
            } catch (e: Throwable) {
            }
            try {
                // Below API 24 a shell kill -9 is sent to the pid. From 24 on,
                // killBackgroundProcesses is called by reflection instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    runCommand("kill -9 " + process.pid)
                } else {
                    val methodKillBackgroundProcesses: Method = manager.javaClass.getMethod("killBackgroundProcesses", String::class.java)
                    methodKillBackgroundProcesses.invoke(manager, process.appPackage)
                }
            } catch (e: Throwable) {
            }
            try {
                runCommand("am force-stop " + process.appPackage)
            } catch (e: Throwable) {
            }
            try {
                Process.sendSignal(process.pid, Process.SIGNAL_KILL)
            } catch (e: Throwable) {
            }
        }

        return freeSize
    }

    /**
     * stdin is closed so the command cannot wait on input, then the call blocks until the command
     * exits. An exec failure propagates to the caller's try.
     */
    private fun runCommand(command: String) {
        val proc = Runtime.getRuntime().exec(command)
        try {
            proc.outputStream.close()
            proc.waitFor()
        } finally {
            // The streams are closed and the process destroyed even if waitFor is interrupted.
            proc.inputStream.close()
            proc.errorStream.close()
            proc.destroy()
        }
    }
}
