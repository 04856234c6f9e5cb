/*
 * Writes the fragment's presenter field directly, so that field must remain accessible from this
 * package.
 */
package code.ui.main_section_wallpaper.new_wallpapers;

@SuppressWarnings("ALL")
public final class WallpaperNewItemFragment_MembersInjector {
 public static void injectPresenter( WallpaperNewItemFragment o, WallpaperNewItemContract.Presenter v) {
  o.presenter = v;
 }
}
