/*
 * Creates GetVideoTask objects from a MainThread provider and an Executor provider. Both are
 * stored at construction, and get() queries each once to build one new task.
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
public final class GetVideoTask_Factory implements Factory<GetVideoTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public GetVideoTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetVideoTask get() {
    // The order is MainThread then Executor, and no task is reused across calls.
    return new GetVideoTask(mainThreadProvider.get(), executorProvider.get());
  }

  // Only wraps the constructor.
  public static GetVideoTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new GetVideoTask_Factory(mainThreadProvider, executorProvider);
  }
}
