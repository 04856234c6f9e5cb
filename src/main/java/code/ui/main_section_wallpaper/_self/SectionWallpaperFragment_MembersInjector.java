/*
 * Gives a wallpaper section fragment its presenter by writing the fragment's non-private field
 * directly.
 */
package code.ui.main_section_wallpaper._self;

public final class SectionWallpaperFragment_MembersInjector {
  public static void injectPresenter(SectionWallpaperFragment instance,
      SectionWallpaperContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
