/*
 * Dagger factory that hands out the Context held by a BaseAppModule, for whatever Context subtype
 * T the module is typed with. get() returns module.getContext() unchanged.
 */
package code.di.base;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the module's Context; it has no dependencies, only the module instance.
 */
public final class BaseAppModule_ProvideContextFactory<T extends Context> implements Factory<Context> {
  private final BaseAppModule<T> module;

  public BaseAppModule_ProvideContextFactory(BaseAppModule<T> module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // If getContext() returns null, every get() throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static <T extends Context> BaseAppModule_ProvideContextFactory<T> create(BaseAppModule<T> module) {
    return new BaseAppModule_ProvideContextFactory<T>(module);
  }
}
