/*
 * Stores the given presenter in a search-wallpaper activity's presenter field, replacing any
 * earlier one.
 */
package code.ui.main_section_wallpaper.wallpaper_search;

public final class SearchWallpaperActivity_MembersInjector {
  public static void injectPresenter(SearchWallpaperActivity instance,
      SearchWallpaperPresenter presenter) {
    instance.presenter = presenter;
  }
}
