/*
 * Builds ClearAppTrashWorker objects for dependency injection from three providers: a Context, the
 * WorkerParameters and a ClearCacheTask. The providers are stored once at construction. Each get()
 * call then asks every provider for a value and passes the three values to the worker constructor
 * in that order.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import code.jobs.task.cleaner.ClearCacheTask;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ClearAppTrashWorker_Factory implements Factory<ClearAppTrashWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workParamsProvider;

  private final Provider<ClearCacheTask> taskProvider;

  public ClearAppTrashWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider, Provider<ClearCacheTask> taskProvider) {
    this.contextProvider = contextProvider;
    this.workParamsProvider = workParamsProvider;
    this.taskProvider = taskProvider;
  }

  @Override
  public ClearAppTrashWorker get() {
    // A new worker is made on every call, while whether the three arguments are new or shared
    // depends on each provider's own scope.
    return new ClearAppTrashWorker(contextProvider.get(), workParamsProvider.get(), taskProvider.get());
  }

  // Static shortcut to the constructor; it stores the providers without resolving them.
  public static ClearAppTrashWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider, Provider<ClearCacheTask> taskProvider) {
    return new ClearAppTrashWorker_Factory(contextProvider, workParamsProvider, taskProvider);
  }
}
