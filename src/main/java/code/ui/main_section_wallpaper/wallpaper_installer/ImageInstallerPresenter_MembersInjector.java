/*
 * Sets an image-installer presenter's tutorial field in place; the factory's get() calls it right
 * after construction and stores whatever value it is passed.
 */
package code.ui.main_section_wallpaper.wallpaper_installer;

import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract;

public final class ImageInstallerPresenter_MembersInjector {
  public static void injectTutorial(ImageInstallerPresenter instance,
      TutorialWallpaperInstallContract.TutorialImpl tutorial) {
    instance.tutorial = tutorial;
  }
}
