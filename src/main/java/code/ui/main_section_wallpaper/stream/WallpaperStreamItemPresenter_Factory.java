/*
 * Builds WallpaperStreamItemPresenter instances for Dagger. Each get() draws an Api from its
 * provider for the constructor, then draws a ViewModelProvider.Factory and sets it through the
 * members injector.
 */
package code.ui.main_section_wallpaper.stream;

import android.arch.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class WallpaperStreamItemPresenter_Factory  implements Factory<WallpaperStreamItemPresenter> {

 private final Provider<Api> api;
 private final Provider<ViewModelProvider.Factory> viewModelFactory;

 public WallpaperStreamItemPresenter_Factory(final Provider<Api> api,
                                         final Provider<ViewModelProvider.Factory> viewModelFactory) {
  this.api = api;
  this.viewModelFactory = viewModelFactory;
 }

 @Override
 public WallpaperStreamItemPresenter get() {
  return createPresenter();
 }

 /**
  * Construction comes before injection, so viewModelFactory is not yet set while the constructor
  * runs. Each call produces a separate presenter, with no caching.
  */
 public WallpaperStreamItemPresenter createPresenter() {
  final WallpaperStreamItemPresenter o = new WallpaperStreamItemPresenter(api.get());
  WallpaperStreamItemPresenter_MembersInjector.injectViewModelFactory(o, viewModelFactory.get());
   return o;
 }
 
 /**
  * Static entry point that only keeps the providers; resolution waits until get() is invoked.
  */
 public static WallpaperStreamItemPresenter_Factory create(
         final Provider<Api> api,
         final Provider<ViewModelProvider.Factory> viewModelFactory) {
 return new WallpaperStreamItemPresenter_Factory(api,viewModelFactory);
 }
}
