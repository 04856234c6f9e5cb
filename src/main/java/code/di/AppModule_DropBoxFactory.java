/*
 * Provides a Cloud backed by DropBoxImpl. Each get takes an instance from the provider, lets the
 * module's provideDropBoxCloud return it as a Cloud, and rejects a null result with an exception.
 * The static create method only stores the module and the provider, so no instance exists until
 * get is called.
 */
package code.di;

import code.jobs.other.cloud.Cloud;
import code.jobs.other.cloud.dropBox.DropBoxImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_DropBoxFactory implements Factory<Cloud> {
  private final AppModule module;

  private final Provider<DropBoxImpl> dropBoxImplProvider;

  public AppModule_DropBoxFactory(AppModule module, Provider<DropBoxImpl> dropBoxImplProvider) {
    this.module = module;
    this.dropBoxImplProvider = dropBoxImplProvider;
  }

  @Override
  public Cloud get() {
    return Preconditions.checkNotNull(module.provideDropBoxCloud(dropBoxImplProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_DropBoxFactory create(AppModule module,
      Provider<DropBoxImpl> dropBoxImplProvider) {
    return new AppModule_DropBoxFactory(module, dropBoxImplProvider);
  }
}
