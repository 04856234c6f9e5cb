/*
 * Runs a daily retention-notification cycle. start() enqueues a one-time worker. doWork() loads
 * the notification text from the API, or from the copy saved in preferences, and shows it if the
 * user has been away long enough and the current time falls inside a configured daily window. It
 * then arms an alarm for RetentionNotificationReceiver at a random moment inside a window, so each
 * run schedules the next one. Both startAlarm and cancelAlarm use the same receiver action,
 * receiver class and request code 2.
 */
package code.jobs.services.workers

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import code.data.ProcessInfo
import code.jobs.receivers.RetentionNotificationReceiver
import code.network.api.Api
import code.network.api.RetentionNotification
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.BroadcastRequestName
import code.utils.managers.ManagerNotifications
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import vom.cleanfm.R

class RetentionNotificationWorker (
        private val context: Context,
        workerParameters: WorkerParameters,
        private val api: Api
) : Worker(context, workerParameters) {

    companion object {

        private val TAG = RetentionNotificationWorker::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        /**
         * Picks a uniformly random millisecond in [startTime, endTime); e.g. a window of
         * 10:00–12:00 gives an interval of 7,200,000 ms, so the result falls from 10:00 up to just
         * under 12:00.
         */
        private fun calculateTimeStart(endTime: Calendar, startTime: Calendar): Long? {
            Tools.logI(TAG, "calculateTimeStart()")
            val interval = (endTime.timeInMillis - startTime.timeInMillis).toInt()
            val timeStart: Long = startTime.timeInMillis + Random().nextInt(interval)
            Date(timeStart)
            return timeStart
        }

        private fun calculateAndStartWork(context: Context, endTime: Calendar, startTime: Calendar) {
            Tools.logI(TAG, "calculateAndStartWork()")
            val timeStart = calculateTimeStart(endTime, startTime)
            Tools.log(TAG, "calculateAndStartWork($timeStart)")
            startAlarm(context, timeStart)
        }

        /**
         * calculateTimeStart never returns null, so the !! holds; any failure to schedule is
         * logged and swallowed rather than thrown.
         */
        private fun startAlarm(context: Context, startTime: Long?) {
            Tools.logI(TAG, "startAlarm($startTime)")
            try {
                Tools.startBroadcast(
                        context,
                        startTime!!,
                        BroadcastRequestName.BROADCAST_RETENTION_NOTIFICATION_RECEIVER.getName(),
                        RetentionNotificationReceiver::class.java,
                        2
                )
            } catch (ignored: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! startAlarm()", ignored)
            }
        }

        /**
         * Builds the PendingIntent from the same action, receiver class and request code 2 passed
         * to startBroadcast, so the alarm manager can match and cancel the pending alarm.
         */
        private fun cancelAlarm(context: Context) {
            Tools.logI(TAG, "cancelAlarm()")
            Tools.logI(TAG, "cancel()")
            try {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val pendingIntent = PendingIntent.getBroadcast(
                        context,
                        2,
                        Intent(BroadcastRequestName.BROADCAST_RETENTION_NOTIFICATION_RECEIVER.getName()).setClass(context, RetentionNotificationReceiver::class.java),
                        PendingIntent.FLAG_CANCEL_CURRENT
                )
                alarmManager.cancel(pendingIntent)
            } catch (ignored: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! cancelAlarm()", ignored)
            }
        }

        fun start() {
            Tools.logI(TAG, "start()")
            try {
                val request = OneTimeWorkRequest.Builder(RetentionNotificationWorker::class.java)
                        .addTag(TAG)
                        .build()
                val workManager = WorkManager.getInstance()
                workManager.enqueue(request)
            } catch (ignored: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! start()", ignored)
            }
        }

    }

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        Tools.logE(TAG, "doWork")
        return try {
            // A freshly fetched message is saved so later runs can reuse it; when the fetch yields
            // nothing, the last saved message is used instead.
            var message = fetchRetentionNotification()
            if (message == null) {
                message = Preferences.getRetentionNotification()
            } else {
                saveRetentionNotification(message)
            }
            // With no text there is nothing to show, so the pending alarm is cancelled and no new
            // one is set, which stops the daily chain until start() is called again.
            if (message == null || message.text.isEmpty()) {
                cancelAlarm(context)
                Result.success()
            } else {
                val current = Calendar.getInstance()
                // prefs holds today's window start built from the saved from-time, and hour holds
                // today's window end built from the saved to-time, both resolved against the same
                // current instant.
                val prefs = Tools.getToday(context, current, Preferences.getRetentionFromTime())
                val hour = Tools.getToday(context, current, Preferences.getRetentionToTime())
                val daysSinceLastRun = getDaysSinceLastRun()
                // A notification is only considered once the user has been out of the app for at
                // least the configured number of days; otherwise the code only reschedules for
                // tomorrow.
                if (daysSinceLastRun >= Preferences.getRetentionNumberDay()) {
                    // Before today's window opens, the alarm is set for a random time inside
                    // today's window, and the method returns before the next-day scheduling below.
                    if (current.time.before(prefs.time)) {
                        calculateAndStartWork(context, hour, prefs)
                        return Result.success()
                    }
                    // Inside the window the notification is shown now; after the window has
                    // closed, nothing is shown today.
                    if (current.time.before(hour.time)) {
                        val files = getFullCache()
                        var sizeAll = 0L
                        for (file in files) {
                            sizeAll += file.size
                        }
                        // When any cache is found, the server text is replaced by a size message;
                        // e.g. two entries of 2 MB and 3 MB give sizeAll 5,242,880 bytes formatted
                        // for display.
                        if (sizeAll > 0) {
                            message.text = Res.getStringFormatted(R.string.text_finish_scanning_acceleration_succeed_size, Res.formatFileSize(sizeAll))
                        }
                        ManagerNotifications.showRetentionNotification(context, message, ArrayList(files))
                    }
                }
                // Both bounds move forward one day, so a window of 18:00–20:00 today becomes
                // 18:00–20:00 tomorrow for the next random alarm.
                prefs.add(Calendar.DATE, 1)
                hour.add(Calendar.DATE, 1)
                calculateAndStartWork(context, hour, prefs)
                Result.success()
            }
        } catch (ignored: Throwable) {
            Tools.logE(TAG, "ERROR!!! onHandleIntent()", ignored)
            Result.failure()
        }
    }

    /**
     * Holds the API subscription so onStopped can dispose it; it starts already disposed, so
     * onStopped has something to dispose even if no fetch ran.
     */
    private var disposable: Disposable = Disposables.disposed()

    @SuppressLint("CheckResult")
    private fun fetchRetentionNotification(): RetentionNotification? {
        // Returns whatever the subscriber stored by the time subscribe returns; if nothing was
        // emitted by then, or the response was null, the result is null and doWork falls back to
        // the saved message.
        val ref = AtomicReference<RetentionNotification>()
        disposable = api.retentionNotification.subscribe {
            if (it != null) {
                ref.set(it.data)
            }
        }
        return ref.get()
    }

    private fun saveRetentionNotification(message: RetentionNotification) {
        Preferences.saveRetentionNotification(message)
    }

    /**
     * Zero means no last-in-app time was recorded; otherwise whole days are counted with
     * truncation, e.g. 3.5 days ago gives 3.
     */
    private fun getDaysSinceLastRun(): Int {
        val lastRun = Preferences.getLastTimeInApp()
        return if (lastRun == 0L) 0 else TimeUnit.DAYS.convert(System.currentTimeMillis() - lastRun, TimeUnit.MILLISECONDS).toInt()
    }

    private fun getFullCache(): List<ProcessInfo> {
        return StorageTools.findFullCache()
    }

    override fun onStopped() {
        disposable.dispose()
    }

}
