/*
 * Builds GetRunningProcessesTask objects from a MainThread provider and an Executor provider. The
 * providers are held unresolved until get(), which queries each once and constructs a new task
 * with the results.
 */
package code.jobs.task.cleaner;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GetRunningProcessesTask_Factory implements Factory<GetRunningProcessesTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public GetRunningProcessesTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetRunningProcessesTask get() {
    // The arguments go in constructor order, MainThread first and Executor second; this task is
    // also what the background jobs worker factory injects.
    return new GetRunningProcessesTask(mainThreadProvider.get(), executorProvider.get());
  }

  public static GetRunningProcessesTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new GetRunningProcessesTask_Factory(mainThreadProvider, executorProvider);
  }
}
