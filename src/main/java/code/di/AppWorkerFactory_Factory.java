/*
 * Dagger factory for AppWorkerFactory, the factory returned by AppComponent.getAppWorkerFactory.
 * get() takes a WorkerSubcomponent.Builder from its provider and passes it to a new
 * AppWorkerFactory.
 */
package code.di;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppWorkerFactory_Factory implements Factory<AppWorkerFactory> {
  private final Provider<WorkerSubcomponent.Builder> workerSubcomponentBuilderProvider;

  public AppWorkerFactory_Factory(
      Provider<WorkerSubcomponent.Builder> workerSubcomponentBuilderProvider) {
    this.workerSubcomponentBuilderProvider = workerSubcomponentBuilderProvider;
  }

  @Override
  public AppWorkerFactory get() {
    // Each get() makes a new AppWorkerFactory. It holds whichever builder the provider returned at
    // that moment.
    return new AppWorkerFactory(workerSubcomponentBuilderProvider.get());
  }

  public static AppWorkerFactory_Factory create(
      Provider<WorkerSubcomponent.Builder> workerSubcomponentBuilderProvider) {
    return new AppWorkerFactory_Factory(workerSubcomponentBuilderProvider);
  }

  public static AppWorkerFactory newInstance(WorkerSubcomponent.Builder workerSubcomponentBuilder) {
    return new AppWorkerFactory(workerSubcomponentBuilder);
  }
}
