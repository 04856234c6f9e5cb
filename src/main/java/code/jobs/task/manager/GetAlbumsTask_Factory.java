/*
 * Creates GetAlbumsTask objects from two stored providers, a MainThread and an Executor. Calling
 * get() asks both providers for values and builds a new task from them each time.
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
public final class GetAlbumsTask_Factory implements Factory<GetAlbumsTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public GetAlbumsTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetAlbumsTask get() {
    // Every call constructs a separate task, so the factory keeps no state between calls.
    return new GetAlbumsTask(mainThreadProvider.get(), executorProvider.get());
  }

  public static GetAlbumsTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new GetAlbumsTask_Factory(mainThreadProvider, executorProvider);
  }
}
