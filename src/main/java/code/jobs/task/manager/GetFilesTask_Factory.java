/*
 * Supplies GetFilesTask objects from a MainThread provider and an Executor provider. Neither is
 * resolved until get(), which asks both and returns a new task on every call.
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
public final class GetFilesTask_Factory implements Factory<GetFilesTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public GetFilesTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetFilesTask get() {
    // MainThread first and Executor second, in the order the task constructor declares.
    return new GetFilesTask(mainThreadProvider.get(), executorProvider.get());
  }

  // Only wraps the constructor.
  public static GetFilesTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new GetFilesTask_Factory(mainThreadProvider, executorProvider);
  }
}
