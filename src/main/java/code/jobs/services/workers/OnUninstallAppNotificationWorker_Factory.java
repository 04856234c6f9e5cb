/*
 * Produces OnUninstallAppNotificationWorker objects from two providers, one for the Context and
 * one for the WorkerParameters. Both are held unresolved until get() is called, and then each is
 * asked once per worker created.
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
public final class OnUninstallAppNotificationWorker_Factory implements Factory<OnUninstallAppNotificationWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workParamsProvider;

  public OnUninstallAppNotificationWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider) {
    this.contextProvider = contextProvider;
    this.workParamsProvider = workParamsProvider;
  }

  @Override
  public OnUninstallAppNotificationWorker get() {
    // A fresh worker is returned on every call, so two calls never share a worker even if the
    // providers return shared arguments.
    return new OnUninstallAppNotificationWorker(contextProvider.get(), workParamsProvider.get());
  }

  // Same result as calling the constructor directly.
  public static OnUninstallAppNotificationWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider) {
    return new OnUninstallAppNotificationWorker_Factory(contextProvider, workParamsProvider);
  }
}
