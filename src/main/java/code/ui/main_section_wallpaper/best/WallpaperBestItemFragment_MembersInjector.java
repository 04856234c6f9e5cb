/*
 * Writes the presenter into a best-wallpapers fragment's non-private field.
 */
package code.ui.main_section_wallpaper.best;

public final class WallpaperBestItemFragment_MembersInjector {
  public static void injectPresenter(WallpaperBestItemFragment instance,
      WallpaperBestItemContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
