/*
 * Dagger factory for the favorite-wallpapers presenter: get() builds a presenter from an API
 * object, then injects the view-model factory, so every call returns a new presenter.
 */
package code.ui.main_section_wallpaper.favorite;

import android.arch.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WallpaperFavoriteItemPresenter_Factory implements Factory<WallpaperFavoriteItemPresenter> {
  private final Provider<Api> apiProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public WallpaperFavoriteItemPresenter_Factory(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public WallpaperFavoriteItemPresenter get() {
    // The view-model factory is set after this constructor returns, so the constructor must not
    // use it.
    WallpaperFavoriteItemPresenter instance = new WallpaperFavoriteItemPresenter(apiProvider.get());
    WallpaperFavoriteItemPresenter_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Returns a new factory around the given providers on each call.
   */
  public static WallpaperFavoriteItemPresenter_Factory create(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WallpaperFavoriteItemPresenter_Factory(apiProvider, viewModelFactoryProvider);
  }
}
