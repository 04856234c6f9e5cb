/*
 * Supplies DropBoxCreateFolderTask instances to the Dagger graph by taking a MainThread and an
 * Executor from its two providers and handing both to the task's constructor.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxCreateFolderTask_Factory implements Factory<DropBoxCreateFolderTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxCreateFolderTask_Factory(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Every call makes a new task and queries both providers again, so whether tasks share a
   * MainThread or Executor depends on how those providers are scoped.
   */
  @Override
  public DropBoxCreateFolderTask get() {
    return new DropBoxCreateFolderTask(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Keeps the providers without calling them, so nothing is resolved until get().
   */
  public static DropBoxCreateFolderTask_Factory create(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new DropBoxCreateFolderTask_Factory(mainThreadProvider, executorProvider);
  }
}
