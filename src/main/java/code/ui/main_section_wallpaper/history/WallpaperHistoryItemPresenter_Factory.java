/*
 * Builds WallpaperHistoryItemPresenter instances for Dagger. Each get() pulls an Api from its
 * provider for the constructor, then pulls a ViewModelProvider.Factory and sets it through the
 * members injector.
 */
package code.ui.main_section_wallpaper.history;

import android.arch.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class WallpaperHistoryItemPresenter_Factory  implements Factory<WallpaperHistoryItemPresenter> {

 private final Provider<Api> api;
 private final Provider<ViewModelProvider.Factory> viewModelFactory;

 public WallpaperHistoryItemPresenter_Factory(final Provider<Api> api,
                                         final Provider<ViewModelProvider.Factory> viewModelFactory) {
  this.api = api;
  this.viewModelFactory = viewModelFactory;
 }

 @Override
 public WallpaperHistoryItemPresenter get() {
  return createPresenter();
 }

 /**
  * Constructs first and injects after, so viewModelFactory is still unset while the presenter's
  * constructor runs. Every call returns a new presenter and nothing is cached.
  */
 public WallpaperHistoryItemPresenter createPresenter() {
  final WallpaperHistoryItemPresenter o = new WallpaperHistoryItemPresenter(api.get());
  WallpaperHistoryItemPresenter_MembersInjector.injectViewModelFactory(o, viewModelFactory.get());
   return o;
 }
 
 /**
  * Static entry point that only wraps the two providers; nothing is resolved until get() is
  * called.
  */
 public static WallpaperHistoryItemPresenter_Factory create(
         final Provider<Api> api,
         final Provider<ViewModelProvider.Factory> viewModelFactory) {
 return new WallpaperHistoryItemPresenter_Factory(api,viewModelFactory);
 }
}
