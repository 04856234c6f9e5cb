/*
 * Supplies DeleteApkFileWorker objects from a Context provider and a WorkerParameters provider,
 * resolving both anew on each get() call to construct one worker.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeleteApkFileWorker_Factory implements Factory<DeleteApkFileWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workParamsProvider;

  public DeleteApkFileWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider) {
    this.contextProvider = contextProvider;
    this.workParamsProvider = workParamsProvider;
  }

  @Override
  public DeleteApkFileWorker get() {
    return new DeleteApkFileWorker(contextProvider.get(), workParamsProvider.get());
  }

  // Equivalent to the constructor. The providers are stored as given with no null check, so a null
  // provider fails only when get() is called.
  public static DeleteApkFileWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider) {
    return new DeleteApkFileWorker_Factory(contextProvider, workParamsProvider);
  }
}
