/*
 * Produces OnInstallAppNotificationWorker objects from a Context provider and a WorkerParameters
 * provider. Neither provider is queried until get() runs, so creating the factory builds no
 * Context or parameters.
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
public final class OnInstallAppNotificationWorker_Factory implements Factory<OnInstallAppNotificationWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workParamsProvider;

  public OnInstallAppNotificationWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider) {
    this.contextProvider = contextProvider;
    this.workParamsProvider = workParamsProvider;
  }

  @Override
  public OnInstallAppNotificationWorker get() {
    // Each call yields a distinct worker; the factory keeps no reference to workers it has
    // returned.
    return new OnInstallAppNotificationWorker(contextProvider.get(), workParamsProvider.get());
  }

  // Static helper that only wraps the constructor.
  public static OnInstallAppNotificationWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider) {
    return new OnInstallAppNotificationWorker_Factory(contextProvider, workParamsProvider);
  }
}
