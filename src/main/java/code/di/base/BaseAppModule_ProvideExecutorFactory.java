/*
 * Dagger factory for the Executor binding of BaseAppModule. It keeps the module and a
 * ThreadExecutor provider; each get() pulls a ThreadExecutor from the provider, hands it to
 * provideExecutor and returns the result.
 */
package code.di.base;

import android.content.Context;

import code.jobs.task.base.ThreadExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class BaseAppModule_ProvideExecutorFactory<T extends Context> implements Factory<Executor> {
  private final BaseAppModule<T> module;

  private final Provider<ThreadExecutor> threadExecutorProvider;

  public BaseAppModule_ProvideExecutorFactory(
      BaseAppModule<T> module, Provider<ThreadExecutor> threadExecutorProvider) {
    this.module = module;
    this.threadExecutorProvider = threadExecutorProvider;
  }

  @Override
  public Executor get() {
    // A null from provideExecutor makes checkNotNull throw NullPointerException with this message
    // rather than injecting null.
    return Preconditions.checkNotNull(
        module.provideExecutor(threadExecutorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static <T extends Context> BaseAppModule_ProvideExecutorFactory<T> create(
      BaseAppModule<T> module, Provider<ThreadExecutor> threadExecutorProvider) {
    return new BaseAppModule_ProvideExecutorFactory<T>(module, threadExecutorProvider);
  }
}
