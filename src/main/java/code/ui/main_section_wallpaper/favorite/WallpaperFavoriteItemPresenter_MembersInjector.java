/*
 * Sets the view-model factory on a favorite-wallpapers presenter by a direct field write, right
 * after construction.
 */
package code.ui.main_section_wallpaper.favorite;

import android.arch.lifecycle.ViewModelProvider;

public final class WallpaperFavoriteItemPresenter_MembersInjector {
  public static void injectViewModelFactory(WallpaperFavoriteItemPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
