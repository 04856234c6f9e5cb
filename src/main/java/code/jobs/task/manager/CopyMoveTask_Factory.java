/*
 * Supplies CopyMoveTask objects for dependency injection from a MainThread provider and an
 * Executor provider. Each get() call resolves both and returns a fresh task, never a cached one.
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
public final class CopyMoveTask_Factory implements Factory<CopyMoveTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public CopyMoveTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public CopyMoveTask get() {
    // MainThread precedes Executor, matching the task constructor.
    return new CopyMoveTask(mainThreadProvider.get(), executorProvider.get());
  }

  // Stores the providers without resolving them.
  public static CopyMoveTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new CopyMoveTask_Factory(mainThreadProvider, executorProvider);
  }
}
