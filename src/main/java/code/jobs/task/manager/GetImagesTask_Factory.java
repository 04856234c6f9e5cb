/*
 * Creates GetImagesTask objects for dependency injection from stored MainThread and Executor
 * providers. Each get() call resolves both providers and builds a separate task from their current
 * values.
 */
package code.jobs.task.manager;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GetImagesTask_Factory implements Factory<GetImagesTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public GetImagesTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetImagesTask get() {
    // A fresh task per call, whether the providers return shared or new objects.
    return new GetImagesTask(mainThreadProvider.get(), executorProvider.get());
  }

  public static GetImagesTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new GetImagesTask_Factory(mainThreadProvider, executorProvider);
  }
}
