/*
 * Dagger factory that builds a new CloudHelperImpl on each get(), drawing one Cloud from each of
 * two providers. Both providers have the same type, so only argument order separates them;
 * swapping them would compile and silently exchange the two backends.
 */
package code.jobs.other.cloud;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudHelperImpl_Factory implements Factory<CloudHelperImpl> {
  private final Provider<Cloud> cloudProvider;

  private final Provider<Cloud> driveCloudProvider;

  public CloudHelperImpl_Factory(
      Provider<Cloud> cloudProvider, Provider<Cloud> driveCloudProvider) {
    this.cloudProvider = cloudProvider;
    this.driveCloudProvider = driveCloudProvider;
  }

  @Override
  public CloudHelperImpl get() {
    return new CloudHelperImpl(cloudProvider.get(), driveCloudProvider.get());
  }

  public static CloudHelperImpl_Factory create(
      Provider<Cloud> cloudProvider, Provider<Cloud> driveCloudProvider) {
    return new CloudHelperImpl_Factory(cloudProvider, driveCloudProvider);
  }
}
