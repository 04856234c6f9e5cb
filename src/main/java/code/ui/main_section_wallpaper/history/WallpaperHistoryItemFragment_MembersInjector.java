/*
 * Writes the fragment's presenter field directly, so that field must stay non-private and visible
 * within this package.
 */
package code.ui.main_section_wallpaper.history;

@SuppressWarnings("ALL")
public final class WallpaperHistoryItemFragment_MembersInjector {
 public static void injectPresenter( WallpaperHistoryItemFragment o, WallpaperHistoryItemContract.Presenter v) {
  o.presenter = v;
 }
}
