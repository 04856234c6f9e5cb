/*
 * Writes the presenter into a favorite-wallpapers fragment's non-private field.
 */
package code.ui.main_section_wallpaper.favorite;

public final class WallpaperFavoriteItemFragment_MembersInjector {
  public static void injectPresenter(WallpaperFavoriteItemFragment instance,
      WallpaperFavoriteItemContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
