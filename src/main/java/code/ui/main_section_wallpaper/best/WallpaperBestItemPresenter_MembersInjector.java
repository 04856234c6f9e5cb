/*
 * Sets the view-model factory on a best-wallpapers presenter, which the factory does right after
 * construction.
 */
package code.ui.main_section_wallpaper.best;

import android.arch.lifecycle.ViewModelProvider;

public final class WallpaperBestItemPresenter_MembersInjector {
  public static void injectViewModelFactory(WallpaperBestItemPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
