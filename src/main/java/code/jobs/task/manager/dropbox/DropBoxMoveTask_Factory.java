/*
 * Supplies DropBoxMoveTask instances to the Dagger graph by taking a MainThread and an Executor
 * from its two providers and passing both to the task's constructor.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxMoveTask_Factory implements Factory<DropBoxMoveTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxMoveTask_Factory(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Every call creates a new task and queries both providers again, so sharing of the Executor
   * comes from the providers' scoping.
   */
  @Override
  public DropBoxMoveTask get() {
    return new DropBoxMoveTask(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Keeps the providers without calling them, so nothing is resolved before get().
   */
  public static DropBoxMoveTask_Factory create(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new DropBoxMoveTask_Factory(mainThreadProvider, executorProvider);
  }
}
