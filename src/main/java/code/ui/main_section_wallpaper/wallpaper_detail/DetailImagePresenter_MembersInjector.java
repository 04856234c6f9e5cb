/*
 * Field setters for DetailImagePresenter. Its factory calls them in order after construction,
 * viewModelFactory first and then tutorial, so both fields must stay accessible in this package.
 */
package code.ui.main_section_wallpaper.wallpaper_detail;

import android.arch.lifecycle.ViewModelProvider;

import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract;

@SuppressWarnings("ALL")
public final class DetailImagePresenter_MembersInjector {
 public static void injectViewModelFactory( DetailImagePresenter o, ViewModelProvider.Factory v) {
  o.viewModelFactory = v;
 }
 public static void injectTutorial( DetailImagePresenter o, TutorialWallpaperDetailsContract.TutorialImpl v) {
  o.tutorial = v;
 }
}
