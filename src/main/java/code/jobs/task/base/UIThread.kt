/*
 * MainThread implementation whose scheduler is the Android main-thread scheduler.
 */
package code.jobs.task.base

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

class UIThread : MainThread {
    override fun getScheduler(): Scheduler {
        return AndroidSchedulers.mainThread()
    }
}
