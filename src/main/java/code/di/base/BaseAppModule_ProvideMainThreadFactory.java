/*
 * Dagger factory for the MainThread binding. Each get() calls the module's provideMainThread,
 * which builds a fresh UIThread, so callers get a new instance per call, and a null result throws
 * NullPointerException.
 */
package code.di.base;

import android.content.Context;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseAppModule_ProvideMainThreadFactory<T extends Context> implements Factory<MainThread> {
  private final BaseAppModule<T> module;

  public BaseAppModule_ProvideMainThreadFactory(BaseAppModule<T> module) {
    this.module = module;
  }

  @Override
  public MainThread get() {
    return Preconditions.checkNotNull(
        module.provideMainThread(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static <T extends Context> BaseAppModule_ProvideMainThreadFactory<T> create(BaseAppModule<T> module) {
    return new BaseAppModule_ProvideMainThreadFactory<T>(module);
  }
}
