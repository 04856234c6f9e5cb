/*
 * Sets the view-model factory on a category presenter directly, right after the factory builds it.
 */
package code.ui.main_section_wallpaper.category;

import android.arch.lifecycle.ViewModelProvider;

public final class WallpaperCategoryItemPresenter_MembersInjector {
  public static void injectViewModelFactory(WallpaperCategoryItemPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
