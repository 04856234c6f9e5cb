/*
 * Sets the presenter's viewModelFactory field, which the presenter factory calls right after
 * construction; the field therefore has to be reachable from this package.
 */
package code.ui.main_section_wallpaper.new_wallpapers;

import android.arch.lifecycle.ViewModelProvider;

@SuppressWarnings("ALL")
public final class WallpaperNewItemPresenter_MembersInjector {
 public static void injectViewModelFactory( WallpaperNewItemPresenter o, ViewModelProvider.Factory v) {
  o.viewModelFactory = v;
 }
}
