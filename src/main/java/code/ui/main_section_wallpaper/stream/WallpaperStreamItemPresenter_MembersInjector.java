/*
 * Sets the presenter's viewModelFactory field, which the presenter factory calls right after
 * construction; the field must stay accessible within this package.
 */
package code.ui.main_section_wallpaper.stream;

import android.arch.lifecycle.ViewModelProvider;

@SuppressWarnings("ALL")
public final class WallpaperStreamItemPresenter_MembersInjector {
 public static void injectViewModelFactory( WallpaperStreamItemPresenter o, ViewModelProvider.Factory v) {
  o.viewModelFactory = v;
 }
}
