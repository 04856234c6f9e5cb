/*
 * Builds image-installer presenters in two ways. get() makes a new presenter on every call and
 * sets its tutorial from the provider before returning it, so the caller receives it with that
 * member filled. newInstance() only constructs a presenter and leaves the tutorial for a later
 * injectTutorial call.
 */
package code.ui.main_section_wallpaper.wallpaper_installer;

import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageInstallerPresenter_Factory implements Factory<ImageInstallerPresenter> {
  private Provider<TutorialWallpaperInstallContract.TutorialImpl> presenterProvider;

  @Override
  public ImageInstallerPresenter get() {
    ImageInstallerPresenter instance = new ImageInstallerPresenter();
    ImageInstallerPresenter_MembersInjector.injectTutorial(instance, presenterProvider.get());
    return instance;
  }

  public static ImageInstallerPresenter newInstance() {
    return new ImageInstallerPresenter();
  }
}
