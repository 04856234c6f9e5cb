/*
 * Supplies GetMusicTask objects for dependency injection, keeping a MainThread provider and an
 * Executor provider and resolving both each time get() is called.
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
public final class GetMusicTask_Factory implements Factory<GetMusicTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public GetMusicTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetMusicTask get() {
    // Each call returns a distinct task, built from MainThread then Executor.
    return new GetMusicTask(mainThreadProvider.get(), executorProvider.get());
  }

  // Static shortcut to the constructor.
  public static GetMusicTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new GetMusicTask_Factory(mainThreadProvider, executorProvider);
  }
}
