/*
 * Dagger factory for RenameDialogPresenter. It keeps the CloudHelper provider and only queries it
 * when get() runs, so each presenter receives the helper the provider returns at that call.
 */
package code.ui.main_section_manager.workWithFile.rename;

import code.jobs.other.cloud.CloudHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RenameDialogPresenter_Factory implements Factory<RenameDialogPresenter> {
  private final Provider<CloudHelper> cloudHelperProvider;

  public RenameDialogPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public RenameDialogPresenter get() {
    return new RenameDialogPresenter(cloudHelperProvider.get());
  }

  public static RenameDialogPresenter_Factory create(Provider<CloudHelper> cloudHelperProvider) {
    return new RenameDialogPresenter_Factory(cloudHelperProvider);
  }
}
