/*
 * Provides a Cloud backed by OneDriveImpl. Each get takes an instance from the provider and passes
 * it to the module's provideOneDriveCloud, and a null result raises an exception instead of being
 * returned. The static create method only stores its two arguments, so nothing is built until get
 * is called.
 */
package code.di;

import code.jobs.other.cloud.Cloud;
import code.jobs.other.cloud.oneDrive.OneDriveImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_OneDriveFactory implements Factory<Cloud> {
  private final AppModule module;

  private final Provider<OneDriveImpl> oneDriveImplProvider;

  public AppModule_OneDriveFactory(AppModule module, Provider<OneDriveImpl> oneDriveImplProvider) {
    this.module = module;
    this.oneDriveImplProvider = oneDriveImplProvider;
  }

  @Override
  public Cloud get() {
    return Preconditions.checkNotNull(module.provideOneDriveCloud(oneDriveImplProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_OneDriveFactory create(AppModule module,
      Provider<OneDriveImpl> oneDriveImplProvider) {
    return new AppModule_OneDriveFactory(module, oneDriveImplProvider);
  }
}
