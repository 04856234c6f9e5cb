/*
 * Constructs ManagerBackgroundJobsWorker objects for dependency injection, pairing a Context and
 * WorkerParameters with a GetRunningProcessesTask. The three providers are fixed at construction
 * and queried on each get(). Every worker therefore receives whatever instances those providers
 * hand out at that moment.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import code.jobs.task.cleaner.GetRunningProcessesTask;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ManagerBackgroundJobsWorker_Factory implements Factory<ManagerBackgroundJobsWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workParamsProvider;

  private final Provider<GetRunningProcessesTask> taskProvider;

  public ManagerBackgroundJobsWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider,
      Provider<GetRunningProcessesTask> taskProvider) {
    this.contextProvider = contextProvider;
    this.workParamsProvider = workParamsProvider;
    this.taskProvider = taskProvider;
  }

  @Override
  public ManagerBackgroundJobsWorker get() {
    // Argument order is context, then work parameters, then the task, matching the worker
    // constructor's parameter list; swapping providers of the same type here would not be caught.
    return new ManagerBackgroundJobsWorker(contextProvider.get(), workParamsProvider.get(), taskProvider.get());
  }

  public static ManagerBackgroundJobsWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider,
      Provider<GetRunningProcessesTask> taskProvider) {
    return new ManagerBackgroundJobsWorker_Factory(contextProvider, workParamsProvider, taskProvider);
  }
}
