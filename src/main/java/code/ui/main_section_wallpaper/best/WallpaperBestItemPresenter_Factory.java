/*
 * Dagger factory for the best-wallpapers presenter: each get() builds a new presenter from an API
 * object, then injects the view-model factory into it.
 */
package code.ui.main_section_wallpaper.best;

import android.arch.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WallpaperBestItemPresenter_Factory implements Factory<WallpaperBestItemPresenter> {
  private final Provider<Api> apiProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public WallpaperBestItemPresenter_Factory(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public WallpaperBestItemPresenter get() {
    // The API comes in through the constructor, but the view-model factory is set only afterward,
    // so it is still null while the constructor runs.
    WallpaperBestItemPresenter instance = new WallpaperBestItemPresenter(apiProvider.get());
    WallpaperBestItemPresenter_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Each call to create() returns a new factory around the given providers.
   */
  public static WallpaperBestItemPresenter_Factory create(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WallpaperBestItemPresenter_Factory(apiProvider, viewModelFactoryProvider);
  }
}
