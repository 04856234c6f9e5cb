/*
 * Builds DetailImagePresenter instances for Dagger. createPresenter takes an Api from its provider
 * for the constructor, then injects a ViewModelProvider.Factory and, after it, a tutorial
 * implementation through the members injector.
 */
package code.ui.main_section_wallpaper.wallpaper_detail;

import android.arch.lifecycle.ViewModelProvider;

import code.network.api.Api;
import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class DetailImagePresenter_Factory implements Factory<DetailImagePresenter> {
  private Provider<ViewModelProvider.Factory> viewModelFactory;
  private Provider<Api> api;
  private Provider<TutorialWallpaperDetailsContract.TutorialImpl> tutorial;

  @Override
  public DetailImagePresenter get() {
  return createPresenter();
 }

 public DetailImagePresenter createPresenter() {
  DetailImagePresenter o = new DetailImagePresenter(api.get());
  DetailImagePresenter_MembersInjector.injectViewModelFactory(o, viewModelFactory.get());
  DetailImagePresenter_MembersInjector.injectTutorial(o, tutorial.get());
  return o;
 }
 
  /**
   * Unlike get(), this returns a presenter built from the given Api alone, with neither
   * viewModelFactory nor tutorial injected, and it does not create a factory.
   */
  public static DetailImagePresenter create(Api api) {
  
  return new DetailImagePresenter(api);
 }
}
