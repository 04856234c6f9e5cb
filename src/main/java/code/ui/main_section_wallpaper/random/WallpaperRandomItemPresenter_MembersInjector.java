/*
 * Assigns the presenter's viewModelFactory field; the presenter factory calls this just after
 * construction, so the field must stay visible in this package.
 */
package code.ui.main_section_wallpaper.random;

import android.arch.lifecycle.ViewModelProvider;

@SuppressWarnings("ALL")
public final class WallpaperRandomItemPresenter_MembersInjector {
 public static void injectViewModelFactory( WallpaperRandomItemPresenter o, ViewModelProvider.Factory v) {
  o.viewModelFactory = v;
 }
}
