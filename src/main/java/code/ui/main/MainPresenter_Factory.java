/*
 * Builds MainPresenter instances through Dagger's Factory, which is implemented raw, so get()
 * returns Object and createPresenter() gives the typed result. Each call constructs a new
 * presenter with the no-argument constructor and then sets its tutorial field.
 */
package code.ui.main;

import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainPresenter_Factory implements Factory {
  private final Provider<TutorialDrawerMenuContract.TutorialImpl> tutorialProvider;

  public MainPresenter_Factory(Provider<TutorialDrawerMenuContract.TutorialImpl> tutorialProvider) {
    this.tutorialProvider = tutorialProvider;
  }

  @Override
  public Object get() {
    return createPresenter();
  }

  public MainPresenter createPresenter() {
    MainPresenter presenter = new MainPresenter();
    // The tutorial is set after the constructor runs, so the constructor cannot see it; the
    // provider is queried once per presenter.
    MainPresenter_MembersInjector.injectTutorial(presenter, tutorialProvider.get());
    return presenter;
  }

  public static MainPresenter_Factory create(
      Provider<TutorialDrawerMenuContract.TutorialImpl> tutorialProvider) {
    return new MainPresenter_Factory(tutorialProvider);
  }
}
