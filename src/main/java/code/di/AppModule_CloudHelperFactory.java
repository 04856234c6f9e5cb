/*
 * Provides the CloudHelper binding by handing a CloudHelperImpl from its provider to the module's
 * provideCloudHelper method. Nothing is cached, so each get call asks the provider again and calls
 * the module again. The static create method only stores the module and the provider.
 */
package code.di;

import code.jobs.other.cloud.CloudHelper;
import code.jobs.other.cloud.CloudHelperImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_CloudHelperFactory implements Factory<CloudHelper> {
  private final AppModule module;

  private final Provider<CloudHelperImpl> cloudHelperImplProvider;

  public AppModule_CloudHelperFactory(AppModule module,
      Provider<CloudHelperImpl> cloudHelperImplProvider) {
    this.module = module;
    this.cloudHelperImplProvider = cloudHelperImplProvider;
  }

  @Override
  public CloudHelper get() {
    // A null returned by the module raises an exception with a fixed message here, so no null
    // CloudHelper is ever returned.
    return Preconditions.checkNotNull(module.provideCloudHelper(cloudHelperImplProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_CloudHelperFactory create(AppModule module,
      Provider<CloudHelperImpl> cloudHelperImplProvider) {
    return new AppModule_CloudHelperFactory(module, cloudHelperImplProvider);
  }
}
