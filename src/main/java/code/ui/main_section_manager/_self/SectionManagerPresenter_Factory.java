/*
 * Builds a new SectionManagerPresenter on each get() call from the CloudHelper its provider
 * returns at that moment; create is a static shortcut for the constructor.
 */
package code.ui.main_section_manager._self;

import code.jobs.other.cloud.CloudHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SectionManagerPresenter_Factory implements Factory<SectionManagerPresenter> {
  private final Provider<CloudHelper> cloudHelperProvider;

  public SectionManagerPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public SectionManagerPresenter get() {
    // The provider is asked again on every call, so whether presenters share a CloudHelper depends
    // on that provider.
    return new SectionManagerPresenter(cloudHelperProvider.get());
  }

  public static SectionManagerPresenter_Factory create(Provider<CloudHelper> cloudHelperProvider) {
    return new SectionManagerPresenter_Factory(cloudHelperProvider);
  }
}
