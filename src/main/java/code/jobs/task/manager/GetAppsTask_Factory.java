/*
 * Builds GetAppsTask objects for dependency injection, holding a MainThread provider and an
 * Executor provider and resolving both on each get() to create one new task.
 */
package code.jobs.task.manager;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GetAppsTask_Factory implements Factory<GetAppsTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public GetAppsTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetAppsTask get() {
    // The arguments follow the constructor order, MainThread first and then Executor.
    return new GetAppsTask(mainThreadProvider.get(), executorProvider.get());
  }

  // Static shortcut to the constructor.
  public static GetAppsTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new GetAppsTask_Factory(mainThreadProvider, executorProvider);
  }
}
