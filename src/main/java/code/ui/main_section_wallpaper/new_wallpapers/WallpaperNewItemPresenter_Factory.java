/*
 * Builds WallpaperNewItemPresenter instances for Dagger. Each get() takes an Api from its provider
 * for the constructor, then takes a ViewModelProvider.Factory and sets it through the members
 * injector.
 */
package code.ui.main_section_wallpaper.new_wallpapers;

import android.arch.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class WallpaperNewItemPresenter_Factory  implements Factory<WallpaperNewItemPresenter> {

 private final Provider<Api> api;
 private final Provider<ViewModelProvider.Factory> viewModelFactory;

 public WallpaperNewItemPresenter_Factory(final Provider<Api> api,
                                         final Provider<ViewModelProvider.Factory> viewModelFactory) {
  this.api = api;
  this.viewModelFactory = viewModelFactory;
 }

 @Override
 public WallpaperNewItemPresenter get() {
  return createPresenter();
 }

 /**
  * Injection happens only after construction, so the constructor cannot rely on viewModelFactory.
  * Each call yields a fresh presenter rather than a shared one.
  */
 public WallpaperNewItemPresenter createPresenter() {
  final WallpaperNewItemPresenter o = new WallpaperNewItemPresenter(api.get());
  WallpaperNewItemPresenter_MembersInjector.injectViewModelFactory(o, viewModelFactory.get());
   return o;
 }
 
 /**
  * Static entry point that just stores the providers; no dependency is fetched until get() runs.
  */
 public static WallpaperNewItemPresenter_Factory create(
         final Provider<Api> api,
         final Provider<ViewModelProvider.Factory> viewModelFactory) {
 return new WallpaperNewItemPresenter_Factory(api,viewModelFactory);
 }
}
