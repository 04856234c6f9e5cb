/*
 * Sets a search-wallpaper presenter's view-model factory field in place; the factory's get() calls
 * it right after construction.
 */
package code.ui.main_section_wallpaper.wallpaper_search;

import android.arch.lifecycle.ViewModelProvider;

public final class SearchWallpaperPresenter_MembersInjector {
  public static void injectViewModelFactory(SearchWallpaperPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
