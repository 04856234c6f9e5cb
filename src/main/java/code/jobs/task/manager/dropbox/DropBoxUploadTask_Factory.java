/*
 * Supplies DropBoxUploadTask instances to the Dagger graph by taking a MainThread and an Executor
 * from its two providers and passing both to the task's constructor.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxUploadTask_Factory implements Factory<DropBoxUploadTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxUploadTask_Factory(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Each call makes a new task and asks both providers again, so whether uploads share one
   * Executor depends on how those providers are scoped.
   */
  @Override
  public DropBoxUploadTask get() {
    return new DropBoxUploadTask(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Only stores the providers, so no dependency is resolved until get().
   */
  public static DropBoxUploadTask_Factory create(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new DropBoxUploadTask_Factory(mainThreadProvider, executorProvider);
  }
}
