/*
 * Builds a new CopyDialogPresenter on each get() call from the CloudHelper its provider returns;
 * create is a static shortcut for the constructor.
 */
package code.ui.main_section_manager.workWithFile.copy;

import code.jobs.other.cloud.CloudHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CopyDialogPresenter_Factory implements Factory<CopyDialogPresenter> {
  private final Provider<CloudHelper> cloudHelperProvider;

  public CopyDialogPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public CopyDialogPresenter get() {
    // The provider is queried per call, so sharing a CloudHelper across presenters is up to that
    // provider.
    return new CopyDialogPresenter(cloudHelperProvider.get());
  }

  public static CopyDialogPresenter_Factory create(Provider<CloudHelper> cloudHelperProvider) {
    return new CopyDialogPresenter_Factory(cloudHelperProvider);
  }
}
