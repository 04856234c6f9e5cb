/*
 * Dagger factory for CopyFromDialogPresenter. It keeps the CloudHelper provider and only calls it
 * inside get(), so each presenter receives whatever helper the provider hands out at that moment.
 * create() is a static shortcut to the constructor.
 */
package code.ui.main_section_manager.workWithFile.copy_from;

import code.jobs.other.cloud.CloudHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CopyFromDialogPresenter_Factory implements Factory<CopyFromDialogPresenter> {
  private final Provider<CloudHelper> cloudHelperProvider;

  public CopyFromDialogPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public CopyFromDialogPresenter get() {
    return new CopyFromDialogPresenter(cloudHelperProvider.get());
  }

  public static CopyFromDialogPresenter_Factory create(Provider<CloudHelper> cloudHelperProvider) {
    return new CopyFromDialogPresenter_Factory(cloudHelperProvider);
  }
}
