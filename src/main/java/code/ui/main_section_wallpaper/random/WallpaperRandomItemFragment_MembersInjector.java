/*
 * Assigns the fragment's presenter field directly, so that field must remain accessible from this
 * package.
 */
package code.ui.main_section_wallpaper.random;

@SuppressWarnings("ALL")
public final class WallpaperRandomItemFragment_MembersInjector {
 public static void injectPresenter( WallpaperRandomItemFragment o, WallpaperRandomItemContract.Presenter v) {
  o.presenter = v;
 }
}
