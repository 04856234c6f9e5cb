/*
 * Dagger factory for MoveDialogPresenter. It holds the CloudHelper provider and only calls it
 * inside get(), so each presenter receives the helper the provider yields at that point.
 */
package code.ui.main_section_manager.workWithFile.move;

import code.jobs.other.cloud.CloudHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoveDialogPresenter_Factory implements Factory<MoveDialogPresenter> {
  private final Provider<CloudHelper> cloudHelperProvider;

  public MoveDialogPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public MoveDialogPresenter get() {
    return new MoveDialogPresenter(cloudHelperProvider.get());
  }

  public static MoveDialogPresenter_Factory create(Provider<CloudHelper> cloudHelperProvider) {
    return new MoveDialogPresenter_Factory(cloudHelperProvider);
  }
}
