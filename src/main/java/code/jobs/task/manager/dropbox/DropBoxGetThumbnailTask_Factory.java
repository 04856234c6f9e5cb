/*
 * Supplies DropBoxGetThumbnailTask instances to the Dagger graph by taking a MainThread and an
 * Executor from its two providers and passing both to the task's constructor.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxGetThumbnailTask_Factory implements Factory<DropBoxGetThumbnailTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxGetThumbnailTask_Factory(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Every call makes a new task and queries both providers again, so whether thumbnail tasks share
   * an Executor depends on how those providers are scoped.
   */
  @Override
  public DropBoxGetThumbnailTask get() {
    return new DropBoxGetThumbnailTask(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Only keeps the providers, so nothing is resolved until get().
   */
  public static DropBoxGetThumbnailTask_Factory create(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new DropBoxGetThumbnailTask_Factory(mainThreadProvider, executorProvider);
  }
}
