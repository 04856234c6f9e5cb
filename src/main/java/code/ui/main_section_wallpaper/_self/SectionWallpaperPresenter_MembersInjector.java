/*
 * Field setters for the wallpaper section presenter, each writing one dependency into a
 * non-private field without a null check.
 */
package code.ui.main_section_wallpaper._self;

import android.arch.lifecycle.ViewModelProvider;

import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract;

public final class SectionWallpaperPresenter_MembersInjector {
  public static void injectTutorial(SectionWallpaperPresenter instance,
      TutorialWallpaperMainContract.TutorialImpl tutorial) {
    // The factory calls this first, before it injects the view-model factory.
    instance.tutorial = tutorial;
  }

  public static void injectViewModelFactory(SectionWallpaperPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
