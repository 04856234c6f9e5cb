/*
 * Dagger factory for the wallpaper section presenter: get() builds a presenter with the
 * no-argument constructor, then fills its tutorial and view-model factory fields from providers.
 */
package code.ui.main_section_wallpaper._self;

import android.arch.lifecycle.ViewModelProvider;

import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SectionWallpaperPresenter_Factory implements Factory<SectionWallpaperPresenter> {
  /**
   * Both providers are asked inside get() rather than here, so each presenter gets what they
   * return at that moment.
   */
  private final Provider<TutorialWallpaperMainContract.TutorialImpl> tutorialImplProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public SectionWallpaperPresenter_Factory(
      Provider<TutorialWallpaperMainContract.TutorialImpl> tutorialImplProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.tutorialImplProvider = tutorialImplProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public SectionWallpaperPresenter get() {
    // Both injected fields are still null until the two calls below run, so the constructor must
    // not use them.
    SectionWallpaperPresenter instance = new SectionWallpaperPresenter();
    SectionWallpaperPresenter_MembersInjector.injectTutorial(instance, tutorialImplProvider.get());
    // The view-model factory is set second, after the tutorial.
    SectionWallpaperPresenter_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  public static SectionWallpaperPresenter_Factory create(
      Provider<TutorialWallpaperMainContract.TutorialImpl> tutorialImplProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SectionWallpaperPresenter_Factory(tutorialImplProvider, viewModelFactoryProvider);
  }
}
