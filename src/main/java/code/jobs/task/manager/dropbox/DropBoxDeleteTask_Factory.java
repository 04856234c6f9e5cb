/*
 * Supplies DropBoxDeleteTask instances to the Dagger graph by taking a MainThread and an Executor
 * from its two providers and passing both to the task's constructor.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxDeleteTask_Factory implements Factory<DropBoxDeleteTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxDeleteTask_Factory(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Each call creates a new task and queries both providers again, so sharing of the Executor
   * between tasks comes from the providers' scoping.
   */
  @Override
  public DropBoxDeleteTask get() {
    return new DropBoxDeleteTask(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Stores the providers without calling them, so nothing is resolved before get().
   */
  public static DropBoxDeleteTask_Factory create(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new DropBoxDeleteTask_Factory(mainThreadProvider, executorProvider);
  }
}
