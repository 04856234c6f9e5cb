/*
 * Supplies DropBoxCopyTask instances to the Dagger graph by taking a MainThread and an Executor
 * from its two providers and passing both to the task's constructor.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxCopyTask_Factory implements Factory<DropBoxCopyTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxCopyTask_Factory(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Each call builds a new task and asks both providers again, so whether tasks share one Executor
   * depends on how those providers are scoped.
   */
  @Override
  public DropBoxCopyTask get() {
    return new DropBoxCopyTask(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Only stores the providers and does not call them, so nothing is resolved until get().
   */
  public static DropBoxCopyTask_Factory create(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new DropBoxCopyTask_Factory(mainThreadProvider, executorProvider);
  }
}
