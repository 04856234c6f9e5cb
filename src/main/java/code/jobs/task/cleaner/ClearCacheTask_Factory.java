/*
 * Supplies ClearCacheTask objects from a MainThread provider and an Executor provider. Both are
 * stored at construction and asked again on each get(), which always returns a new task.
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
public final class ClearCacheTask_Factory implements Factory<ClearCacheTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public ClearCacheTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public ClearCacheTask get() {
    // The order is MainThread, then Executor, matching the constructor.
    return new ClearCacheTask(mainThreadProvider.get(), executorProvider.get());
  }

  // Static shortcut to the constructor.
  public static ClearCacheTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new ClearCacheTask_Factory(mainThreadProvider, executorProvider);
  }
}
