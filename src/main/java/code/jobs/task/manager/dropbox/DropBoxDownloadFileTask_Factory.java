/*
 * Supplies DropBoxDownloadFileTask instances to the Dagger graph by taking a MainThread and an
 * Executor from its two providers and passing both to the task's constructor.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxDownloadFileTask_Factory implements Factory<DropBoxDownloadFileTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxDownloadFileTask_Factory(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Every call returns a new task and queries both providers again, so whether downloads share one
   * Executor depends on how those providers are scoped.
   */
  @Override
  public DropBoxDownloadFileTask get() {
    return new DropBoxDownloadFileTask(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Keeps the providers uncalled, so no dependency is resolved until get().
   */
  public static DropBoxDownloadFileTask_Factory create(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new DropBoxDownloadFileTask_Factory(mainThreadProvider, executorProvider);
  }
}
