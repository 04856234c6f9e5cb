/*
 * Builds the list of apps shown as running, using one of two collection paths chosen by API level.
 * Below Nougat it gathers entries from running app processes, from /proc-based scans of running
 * and foreground processes, and from running services. From Nougat onward it combines last-hour
 * usage statistics, when usage access is granted, with installed apps that are not stopped. Both
 * paths pass through mergeProcessLists, which filters and de-duplicates, and then through
 * addMemoryInfo, which fills in size and start time and sorts. Each surviving ProcessTemp is then
 * copied field for field into a ProcessInfo.
 */
package code.jobs.task.cleaner

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.system.Os
import android.system.OsConstants
import code.data.ProcessInfo
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.jaredrummler.android.processes.AndroidProcesses
import com.jaredrummler.android.processes.models.AndroidAppProcess
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.concurrent.Executor

class GetRunningProcessesTask(mainThread: MainThread, executor: Executor) : BaseTask<Boolean, List<ProcessInfo>>(mainThread, executor) {

    private val tag: String = GetRunningProcessesTask::class.java.simpleName

    override fun buildObservable(param: Boolean): List<ProcessInfo> {
        return getRunningProcesses(param as Boolean)
    }

    fun getRunningProcesses(showSystemApp: Boolean): List<ProcessInfo> {
        // VERSION_CODES.N is API 24, so API 24 and above take the usage-stats path.
        val processList: List<ProcessInfo> = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) getProcessesBelow24() else getProcessesAbove24()
        return processList
    }

    @SuppressLint("WrongConstant")
    private fun getProcessesAbove24(): List<ProcessInfo> {
        val pm = Res.context.packageManager
        val manager = Res.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val usageManager = Res.context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

        // This stays null without usage access, and mergeProcessLists treats a null list as empty.
        var listStatistics: ArrayList<ProcessTemp>? = null
        if (Tools.checkForPermissionUsageStats()) {
            listStatistics = getUsageStatistics(usageManager, pm)
        }
        // The flag is true only when usage access is missing. With access granted, every
        // installed-app entry gets isNeedShow false, so visible entries can come only from usage
        // statistics.
        val listInstalled: ArrayList<ProcessTemp> = getInstalledAppProcesses(pm, !Tools.checkForPermissionUsageStats())

        // Statistics come first because distinctBy keeps the first entry per package. A package
        // found in both lists therefore keeps its usage-stats entry and that entry's isNeedShow.
        val list = mergeProcessLists(listStatistics, listInstalled)

        val res: ArrayList<ProcessInfo> = addMemoryInfo(list, manager).mapTo(ArrayList()) { ProcessInfo(it.pid, it.uid, it.name, it.appName, it.appPackage, it.sizeAllocated, it.timeStart, it.isNeedShow) }

        Tools.log(tag, "getListProcessesAbove24Api(" + res.size + ")")

        return res
    }

    private fun getProcessesBelow24(): List<ProcessInfo> {
        val pm = Res.context.packageManager
        val manager = Res.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // On this path de-duplication is by uid, and the first entry wins. The source order here
        // decides which entry survives for an app that several sources report.
        val listRunningProcess: ArrayList<ProcessTemp> = fromRunningAppProcesses(AndroidProcesses.getRunningAppProcessInfo(Res.context), pm)
        val listCPU: ArrayList<ProcessTemp> = fromAndroidAppProcesses(AndroidProcesses.getRunningAppProcesses(), pm)
        val listTop: ArrayList<ProcessTemp> = fromAndroidAppProcesses(AndroidProcesses.getRunningForegroundApps(Res.context), pm)
        // Int.MAX_VALUE asks for every running service without a count limit.
        val listService: ArrayList<ProcessTemp> = fromRunningServices(manager.getRunningServices(Int.MAX_VALUE), pm)
        val listTotally: List<ProcessTemp> = mergeProcessLists(listRunningProcess, listCPU, listTop, listService)

        val res: ArrayList<ProcessInfo> = addMemoryInfo(listTotally, manager).mapTo(ArrayList()) { ProcessInfo(it.pid, it.uid, it.name, it.appName, it.appPackage, it.sizeAllocated, it.timeStart, it.isNeedShow) }

        Tools.log(tag, "getListProcessesBelow24Api(" + res.size + ")")

        return res
    }

    private fun fromRunningAppProcesses(runningAppProcessInfoList: List<ActivityManager.RunningAppProcessInfo>?, pm: PackageManager): ArrayList<ProcessTemp> {
        val res: ArrayList<ProcessTemp> = ArrayList()
        if (null != runningAppProcessInfoList) {
            for (appProcessInfo in runningAppProcessInfoList) {
                val pid = appProcessInfo.pid
                val uid = appProcessInfo.uid
                val name = appProcessInfo.processName
                // When pkgList is null or empty, both the name lookup and the package fall back to
                // the process name; otherwise the first listed package is used.
                val appName = FileTools.getApkName(pm, if (null == appProcessInfo.pkgList || appProcessInfo.pkgList.isEmpty()) appProcessInfo.processName else appProcessInfo.pkgList[0])
                val appPackage = if (null == appProcessInfo.pkgList || appProcessInfo.pkgList.isEmpty()) appProcessInfo.processName else appProcessInfo.pkgList[0]
                res.add(ProcessTemp(pid, uid, name, appName, appPackage))
            }
        }
        return res
    }

    private fun isIgnoredApp(i: ApplicationInfo): Boolean {
        // Apps in the stopped state are treated as not running and are left out.
        return i.flags and ApplicationInfo.FLAG_STOPPED != 0
    }

    private fun isSystemApp(i: ApplicationInfo): Boolean {
        return i.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }

    private fun getInstalledAppProcesses(pm: PackageManager, needShowSystemApps: Boolean): ArrayList<ProcessTemp> {
        val res: ArrayList<ProcessTemp> = ArrayList()
        val applications = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        for (i in applications) {
            if (!isIgnoredApp(i)) {
                // Installed-app listings carry no pid, so pid is 0. isNeedShow is true only for
                // non-system apps, and only when usage access is missing.
                res.add(ProcessTemp(0, i.uid, name = i.processName, appName = FileTools.getApkName(pm, i.processName), appPackage = i.packageName, isNeedShow = !isSystemApp(i) && needShowSystemApps))
            }
        }
        return res
    }

    private fun fromAndroidAppProcesses(appProcessInfoList: List<AndroidAppProcess>?, pm: PackageManager): ArrayList<ProcessTemp> {
        val res: ArrayList<ProcessTemp> = ArrayList()
        if (null != appProcessInfoList) {
            for (appProcessInfo in appProcessInfoList) {
                val stat = appProcessInfo.stat()
                // Only foreground processes, or those whose stat state is 'R', are kept. An entry
                // with a non-positive pid is dropped.
                if (appProcessInfo.foreground || stat.state() == 'R') {
                    if (stat.pid > 0) {
                        val process = ProcessTemp(pid = stat.pid,
                            uid = appProcessInfo.uid,
                            name = appProcessInfo.name,
                            appName = FileTools.getApkName(pm, appProcessInfo.name),
                            appPackage = appProcessInfo.packageName)
                        res.add(process)
                    }
                }
            }
        }
        return res
    }

    private fun fromRunningServices(services: List<ActivityManager.RunningServiceInfo>?, pm: PackageManager): ArrayList<ProcessTemp> {
        val res: ArrayList<ProcessTemp> = ArrayList()
        if (null != services) {
            // Only services with a live pid that are not flagged as system or persistent processes
            // are kept.
            for (runningServices in services.filter { runningServices -> runningServices.pid > 0 && runningServices.flags and ActivityManager.RunningServiceInfo.FLAG_SYSTEM_PROCESS == 0 && runningServices.flags and ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS == 0 }) {
                res.add(ProcessTemp(pid = runningServices.pid,
                    uid = runningServices.uid,
                    name = runningServices.process,
                    appName = FileTools.getApkName(pm, runningServices.process),
                    appPackage = runningServices.service.packageName))
            }
        }
        return res
    }

    private fun getUsageStatistics(usageManager: UsageStatsManager, pm: PackageManager): ArrayList<ProcessTemp> {
        val stats = ArrayList<ProcessTemp>()
        // The window's end is now and its start comes from Tools.timeBackFromNow(3,600,000 ms),
        // which is one hour. Results are aggregated per package.
        val usageStatsList = usageManager.queryAndAggregateUsageStats(Tools.timeBackFromNow(1 * 60 * 60 * 1000L), System.currentTimeMillis())
        // Entries are sorted most recently used first, so this order carries through to the merge.
        usageStatsList.values.sortedWith(Comparator { a, b -> b.lastTimeUsed.compareTo(a.lastTimeUsed) }).forEach { usageStats ->
            val appName = FileTools.getApkName(pm, usageStats.packageName)

            // pid and uid are 0 because usage statistics carry neither. The package name also
            // serves as the process name.
            stats.add(ProcessTemp(
                0,
                0,
                usageStats.packageName,
                appName,
                usageStats.packageName,
                isNeedShow = isUserProcess(usageStats.packageName, appName, usageStats.totalTimeInForeground)))
        }
        return stats
    }

    /**
     * Null lists are treated as empty. Entries are dropped if they have this app's uid, have this
     * app's package, or have an empty app name. The rest are de-duplicated by uid below API 24 and
     * by package otherwise. For example, below 24, two processes sharing uid 10050 leave only the
     * first.
     */
    private fun mergeProcessLists(vararg lists: List<ProcessTemp>?): List<ProcessTemp> {
        val list: ArrayList<ProcessTemp> = ArrayList()
        for (i in lists) {
            list.addAll(i ?: listOf())
        }
        val list2: ArrayList<ProcessTemp> = ArrayList()
        for (i in list.filter { it.uid != Process.myUid() && it.appPackage != Res.context.packageName && it.appName.isNotEmpty() }.distinctBy { if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) it.uid else it.appPackage }) {
            list2.add(i)
        }
        return list2
    }

    /**
     * The entries are changed in place, and a new list sorted by sizeAllocated, largest first, is
     * returned.
     */
    private fun addMemoryInfo(processList: List<ProcessTemp>, manager: ActivityManager): List<ProcessTemp> {
        for (pt in processList) {
            var size = 0
            var start: Long = 0
            try {
                // A failure here leaves size 0. If the memory query succeeds but reading the start
                // time throws, size keeps its value and start stays 0.
                val info = manager.getProcessMemoryInfo(intArrayOf(pt.pid))
                size = info[0].totalPrivateDirty
                start = getProcessStartTime(pt.pid)
            } catch (e: Throwable) {
            }

            // totalPrivateDirty is in kilobytes, so 2,048 becomes 2,097,152 bytes.
            pt.sizeAllocated = size * 1024L
            // start is milliseconds since boot, and it is shifted onto the wall clock. With now =
            // 1,000,000, elapsedRealtime = 500,000 and start = 200,000, the result is 700,000. An
            // unknown start (0) becomes the current time.
            pt.timeStart = if (start > 0) System.currentTimeMillis() - (SystemClock.elapsedRealtime() - start) else System.currentTimeMillis()
        }
        return processList.sortedByDescending { it.sizeAllocated }
    }

    // Start time field of /proc/<pid>/stat, converted from clock ticks to milliseconds
    @Throws(IOException::class)
    private fun getProcessStartTime(pid: Int): Long {
        val stat = BufferedReader(FileReader("/proc/$pid/stat"))
        var procInfo = ""
        try {
            // The file holds a single line, and the reader is closed even if reading throws.
            procInfo = stat.readLine()
        } finally {
            stat.close()
        }
        var procStartTime: Long = 0
        try {
            // Cutting at the ") " that ends the command-name field keeps spaces inside names from
            // shifting fields. tokens[0] is ")", so tokens[20] is stat field 22, the start time in
            // clock ticks.
            val procUptimeIdx = procInfo.indexOf(") ")
            val tokens = procInfo.substring(procUptimeIdx).split(" ")
            val sysUptime: Long = Os.sysconf(OsConstants._SC_CLK_TCK)
            // For example, 12,345 ticks at 100 ticks per second gives 123,450 ms. Any parse
            // failure returns 0, which callers treat as unknown.
            procStartTime = (tokens[20].toLong()) * 1000 / sysUptime
        } catch (e: Throwable) {
        }
        return procStartTime
    }

    /**
     * Returns true only when the package contains none of the listed substrings, the app name has
     * no dot, and foreground time in the window is positive.
     */
    private fun isUserProcess(ap: String, apName: String, time: Long): Boolean {
        return !ap.contains("system") && !ap.contains("huawei") && !ap.contains("com.qualcomm") && !ap.contains("adil") && !apName.contains(".") && time > 0
    }
}
