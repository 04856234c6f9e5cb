/*
 * Builds SectionCleanerPresenter instances through a raw Dagger Factory, so get() returns Object
 * and createPresenter() returns the typed presenter. Each call news up a presenter with the
 * no-argument constructor and then fills its tutorial field from the provider.
 */
package code.ui.main_section_cleaner._self;

import code.ui.tutorial.cleaner.TutorialCleanerContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SectionCleanerPresenter_Factory implements Factory {
  private final Provider<TutorialCleanerContract.TutorialImpl> tutorialProvider;

  public SectionCleanerPresenter_Factory(
      Provider<TutorialCleanerContract.TutorialImpl> tutorialProvider) {
    this.tutorialProvider = tutorialProvider;
  }

  @Override
  public Object get() {
    return createPresenter();
  }

  public SectionCleanerPresenter createPresenter() {
    SectionCleanerPresenter presenter = new SectionCleanerPresenter();
    // Injection follows construction, so the tutorial is still unset inside the constructor; the
    // provider is asked once per presenter.
    SectionCleanerPresenter_MembersInjector.injectTutorial(presenter, tutorialProvider.get());
    return presenter;
  }

  public static SectionCleanerPresenter_Factory create(
      Provider<TutorialCleanerContract.TutorialImpl> tutorialProvider) {
    return new SectionCleanerPresenter_Factory(tutorialProvider);
  }
}
