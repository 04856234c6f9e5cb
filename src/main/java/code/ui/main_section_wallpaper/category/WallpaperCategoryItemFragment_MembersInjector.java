/*
 * Writes the presenter into a wallpaper category fragment's non-private field.
 */
package code.ui.main_section_wallpaper.category;

public final class WallpaperCategoryItemFragment_MembersInjector {
  public static void injectPresenter(WallpaperCategoryItemFragment instance,
      WallpaperCategoryItemContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
