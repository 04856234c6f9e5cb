/*
 * Builds CalculateTemperatureCpuTask objects for dependency injection from a MainThread provider
 * and an Executor provider, the two values its constructor takes. Nothing is resolved when the
 * factory is made. Each get() asks both providers and returns a new task.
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
public final class CalculateTemperatureCpuTask_Factory implements Factory<CalculateTemperatureCpuTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public CalculateTemperatureCpuTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public CalculateTemperatureCpuTask get() {
    // Main-thread source first and executor second, as the task constructor expects.
    return new CalculateTemperatureCpuTask(mainThreadProvider.get(), executorProvider.get());
  }

  public static CalculateTemperatureCpuTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new CalculateTemperatureCpuTask_Factory(mainThreadProvider, executorProvider);
  }
}
