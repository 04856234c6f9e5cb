/*
 * Builds GetLastPlayedFilesTask objects from a MainThread provider and an Executor provider. The
 * providers are captured when the factory is made, and every get() asks both again and constructs
 * a new task.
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
public final class GetLastPlayedFilesTask_Factory implements Factory<GetLastPlayedFilesTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public GetLastPlayedFilesTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetLastPlayedFilesTask get() {
    // MainThread goes first and Executor second, matching the constructor's parameters.
    return new GetLastPlayedFilesTask(mainThreadProvider.get(), executorProvider.get());
  }

  // Static entry point that stores the providers without resolving them.
  public static GetLastPlayedFilesTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new GetLastPlayedFilesTask_Factory(mainThreadProvider, executorProvider);
  }
}
