/*
 * Creates FindTrashTask objects for dependency injection. It keeps a MainThread provider and an
 * Executor provider and resolves both on every get() call to build one new task.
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
public final class FindTrashTask_Factory implements Factory<FindTrashTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public FindTrashTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public FindTrashTask get() {
    // A separate task per call, so tasks obtained from this factory share no task object with one
    // another.
    return new FindTrashTask(mainThreadProvider.get(), executorProvider.get());
  }

  public static FindTrashTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new FindTrashTask_Factory(mainThreadProvider, executorProvider);
  }
}
