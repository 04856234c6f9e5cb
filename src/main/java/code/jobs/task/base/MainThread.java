/*
 * Supplies the RxJava Scheduler on which task results are observed.
 */
package code.jobs.task.base;

import io.reactivex.Scheduler;

public interface MainThread {
    Scheduler getScheduler();
}
