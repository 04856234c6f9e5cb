/*
 * Dagger factory for the category presenter: get() passes an API object to the constructor, then
 * injects the view-model factory, giving a new presenter on each call.
 */
package code.ui.main_section_wallpaper.category;

import android.arch.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WallpaperCategoryItemPresenter_Factory implements Factory<WallpaperCategoryItemPresenter> {
  private final Provider<Api> apiProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public WallpaperCategoryItemPresenter_Factory(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public WallpaperCategoryItemPresenter get() {
    // The view-model factory is not yet set while the constructor runs, so only the API can be
    // used there.
    WallpaperCategoryItemPresenter instance = new WallpaperCategoryItemPresenter(apiProvider.get());
    WallpaperCategoryItemPresenter_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * create() builds a new factory on every call and does not cache one.
   */
  public static WallpaperCategoryItemPresenter_Factory create(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WallpaperCategoryItemPresenter_Factory(apiProvider, viewModelFactoryProvider);
  }
}
