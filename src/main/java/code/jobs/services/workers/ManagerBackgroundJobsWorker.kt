/*
 * Schedules and runs periodic cleanup reminders. setup arranges an alarm through
 * Tools.startBroadcast for AccelerationRamNotificationReceiver, timed from the stored last run.
 * start enqueues a one-off job whose doWork records the run time, decides whether a storage or RAM
 * reminder is due, and then schedules the next alarm. The last-run and last-shown timestamps live
 * in Preferences and are shared by the scheduling and work paths.
 */
package code.jobs.services.workers

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import code.jobs.receivers.AccelerationRamNotificationReceiver
import code.jobs.task.cleaner.GetRunningProcessesTask
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.BroadcastRequestName
import code.utils.managers.ManagerNotifications
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import code.utils.tools.Tools.Companion.log
import code.utils.tools.Tools.Companion.logCrash
import code.utils.tools.Tools.Companion.logE
import io.reactivex.functions.Consumer

class ManagerBackgroundJobsWorker(
        val context: Context,
        workerParameters: WorkerParameters,
        private val getRunningProcesses: GetRunningProcessesTask)
    : Worker(context, workerParameters) {

    companion object {
        val tag: String = ManagerBackgroundJobsWorker::class.java.simpleName

        fun start() {
            log(tag, "start()")
            WorkManager.getInstance().enqueue(OneTimeWorkRequest.Builder(ManagerBackgroundJobsWorker::class.java)
                    .addTag(tag).build())
        }

        fun setup(context: Context?) {
            log(tag, "setup()")

            // A null context is ignored, and scheduling errors are logged rather than thrown.
            context?.let {
                try {
                    setupNext(it)
                } catch (e: Throwable) {
                    logCrash(tag, "ERROR!!! start()", e)
                }
            }
        }

        private fun setupNext(context: Context) {
            val currentTime = System.currentTimeMillis()
            // one minute after the stored time
            val checkTime = Preferences.getLastTimeRunManagerBackgroundJobsWorker() + 60000L
            // A time already in the past is replaced by 0. For example, a last run at 1,000,000 ms
            // with now at 1,100,000 ms gives checkTime 1,060,000, so updTime is 0.
            val updTime = if (checkTime > currentTime) checkTime else 0L

            startAlarm(context, updTime)
        }

        private fun startAlarm(context: Context, l: Long) {
            log(tag, "startAlarm($l)")
            try {
                Tools.startBroadcast(context, l,
                        BroadcastRequestName.BROADCAST_ACCELERATION_RAM_NOTIFICATION_RECEIVER.getName(),
                        AccelerationRamNotificationReceiver::class.java,
                        3)
            } catch (e: Throwable) {
                logCrash(tag, "ERROR!!! startAlarm()", e)
            }

        }
    }

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        logE(tag, "doWork()")
        try {
            val currentTime = System.currentTimeMillis()
            // This is stored before the checks, so the setupNext call at the end schedules the
            // next alarm one minute after this run.
            Preferences.setLastTimeRunManagerBackgroundJobsWorker(currentTime)

            // A zero timestamp means the reminder was never shown; seeding it with the current
            // time delays the first reminder of each kind by the full five hours instead of firing
            // it at once.
            if (Preferences.getLastTimeShowClearStorageNotification() == 0L) {
                Preferences.setLastTimeShowClearStorageNotification(currentTime)
            }

            if (Preferences.getLastTimeShowClearRamNotification() == 0L) {
                Preferences.setLastTimeShowClearRamNotification(currentTime)
            }

            val stor = Preferences.getLastTimeShowClearStorageNotification()
            val ram = Preferences.getLastTimeShowClearRamNotification()

            // both checks must be older than five hours
            if (currentTime > stor + 18000000L && currentTime > 18000000L + ram) {
                // Only one reminder is checked per run, and it is whichever kind was shown longer
                // ago, with storage winning a tie. For example, with stor 10 h ago and ram 6 h
                // ago, both are past five hours and stor is smaller, so storage is checked.
                when {
                    stor <= ram -> checkStorage()
                    else -> checkRam()
                }
            }

            setupNext(context)
        } catch (e: Throwable) {
            logE(tag, "ERROR!!! doWork()", e)
            return Result.failure()
        }


        return Result.success()
    }

    private var storageWarningShown = false

    private fun checkStorage() {
        val result = StorageTools.findFullCache()

        var fullSize = 0L
        result.forEach { item -> fullSize += item.size }

        // 3 MB
        if (fullSize >= 3145728L) {
            storageWarningShown = true
            ManagerNotifications.showClearStorageNotification(context, ArrayList(result),
                    Res.formatFileSize(fullSize))
        } else {
            logE(tag, "!!!checkAndShowStorage(<3Mb)!!!")
        }
    }

    private fun checkRam() {
        // The process list given to the consumer is copied into an ArrayList and shown together
        // with the current RAM usage percentage.
        getRunningProcesses.execute(
                true,
                Consumer { ManagerNotifications.showClearRamNotification(
                        context,
                        ArrayList(it),
                        Tools.getUsageRamMemoryInPercent()) })
    }
}
