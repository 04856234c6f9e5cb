/*
 * Builds WallpaperRandomItemPresenter instances for Dagger. Each get() pulls an Api from its
 * provider to construct the presenter, then pulls a ViewModelProvider.Factory and hands it to the
 * members injector.
 */
package code.ui.main_section_wallpaper.random;

import android.arch.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class WallpaperRandomItemPresenter_Factory  implements Factory<WallpaperRandomItemPresenter> {

 private final Provider<Api> api;
 private final Provider<ViewModelProvider.Factory> viewModelFactory;

 public WallpaperRandomItemPresenter_Factory(final Provider<Api> api,
                                         final Provider<ViewModelProvider.Factory> viewModelFactory) {
  this.api = api;
  this.viewModelFactory = viewModelFactory;
 }

 @Override
 public WallpaperRandomItemPresenter get() {
  return createPresenter();
 }

 /**
  * The order is construct, then inject, so viewModelFactory is unset inside the presenter's
  * constructor. A new presenter comes back on every call and none is kept.
  */
 public WallpaperRandomItemPresenter createPresenter() {
  final WallpaperRandomItemPresenter o = new WallpaperRandomItemPresenter(api.get());
  WallpaperRandomItemPresenter_MembersInjector.injectViewModelFactory(o, viewModelFactory.get());
   return o;
 }
 
 /**
  * Static entry point that only holds on to the providers; they are read later, when get() is
  * called.
  */
 public static WallpaperRandomItemPresenter_Factory create(
         final Provider<Api> api,
         final Provider<ViewModelProvider.Factory> viewModelFactory) {
 return new WallpaperRandomItemPresenter_Factory(api,viewModelFactory);
 }
}
