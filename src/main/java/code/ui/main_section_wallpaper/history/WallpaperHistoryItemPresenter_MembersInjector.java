/*
 * Assigns the presenter's viewModelFactory field; the presenter factory calls this right after
 * construction, so the field must stay accessible in this package.
 */
package code.ui.main_section_wallpaper.history;

import android.arch.lifecycle.ViewModelProvider;

@SuppressWarnings("ALL")
public final class WallpaperHistoryItemPresenter_MembersInjector {
 public static void injectViewModelFactory( WallpaperHistoryItemPresenter o, ViewModelProvider.Factory v) {
  o.viewModelFactory = v;
 }
}
