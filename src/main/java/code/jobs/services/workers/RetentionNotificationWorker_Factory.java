/*
 * Creates RetentionNotificationWorker objects for dependency injection from providers of a
 * Context, the WorkerParameters and an Api client. The providers are kept from construction on.
 * Each get() resolves all three and hands them to the worker constructor, so the worker gets the
 * Api instance that the injected provider yields at that time.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RetentionNotificationWorker_Factory implements Factory<RetentionNotificationWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workParamsProvider;

  private final Provider<Api> apiProvider;

  public RetentionNotificationWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider, Provider<Api> apiProvider) {
    this.contextProvider = contextProvider;
    this.workParamsProvider = workParamsProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public RetentionNotificationWorker get() {
    // Context comes first, work parameters second and the Api last, in the order the worker
    // constructor declares them.
    return new RetentionNotificationWorker(contextProvider.get(), workParamsProvider.get(), apiProvider.get());
  }

  // Static entry point that stores the three providers without resolving any of them.
  public static RetentionNotificationWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workParamsProvider, Provider<Api> apiProvider) {
    return new RetentionNotificationWorker_Factory(contextProvider, workParamsProvider, apiProvider);
  }
}
