/*
 * Builds search-wallpaper presenters in two ways. get() makes a new presenter on every call and
 * sets its view-model factory from the provider before returning it, so the caller receives it
 * with that member filled. newInstance() only constructs a presenter and leaves that member for a
 * later injectViewModelFactory call.
 */
package code.ui.main_section_wallpaper.wallpaper_search;

import android.arch.lifecycle.ViewModelProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchWallpaperPresenter_Factory
    implements Factory<SearchWallpaperPresenter> {
  private Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  @Override
  public SearchWallpaperPresenter get() {
    SearchWallpaperPresenter instance = new SearchWallpaperPresenter();
    SearchWallpaperPresenter_MembersInjector.injectViewModelFactory(
        instance, viewModelFactoryProvider.get());
    return instance;
  }

  public static SearchWallpaperPresenter newInstance() {
    return new SearchWallpaperPresenter();
  }
}
