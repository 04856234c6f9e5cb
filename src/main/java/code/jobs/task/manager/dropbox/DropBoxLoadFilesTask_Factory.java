/*
 * Supplies DropBoxLoadFilesTask instances to the Dagger graph by taking a MainThread and an
 * Executor from its two providers and handing both to the task's constructor.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxLoadFilesTask_Factory implements Factory<DropBoxLoadFilesTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxLoadFilesTask_Factory(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Each call builds a new task and asks both providers again, so whether listings share one
   * Executor depends on how those providers are scoped.
   */
  @Override
  public DropBoxLoadFilesTask get() {
    return new DropBoxLoadFilesTask(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Stores the providers uncalled, so resolution waits until get().
   */
  public static DropBoxLoadFilesTask_Factory create(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new DropBoxLoadFilesTask_Factory(mainThreadProvider, executorProvider);
  }
}
