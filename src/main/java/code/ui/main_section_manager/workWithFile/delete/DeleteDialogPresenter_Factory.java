/*
 * Dagger factory for DeleteDialogPresenter. It stores the CloudHelper provider and only queries it
 * in get(), so each new presenter gets the helper the provider returns at that call.
 */
package code.ui.main_section_manager.workWithFile.delete;

import code.jobs.other.cloud.CloudHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeleteDialogPresenter_Factory implements Factory<DeleteDialogPresenter> {
  private final Provider<CloudHelper> cloudHelperProvider;

  public DeleteDialogPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public DeleteDialogPresenter get() {
    return new DeleteDialogPresenter(cloudHelperProvider.get());
  }

  public static DeleteDialogPresenter_Factory create(Provider<CloudHelper> cloudHelperProvider) {
    return new DeleteDialogPresenter_Factory(cloudHelperProvider);
  }
}
