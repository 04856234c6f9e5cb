/*
 * Hands out one shared, stateless factory through create(); its get() builds a new
 * wallpaper-install tutorial on every call rather than caching a single one.
 */
package code.ui.tutorial.wallpaperInstall;

import dagger.internal.Factory;

public final class WallpaperInstallTutorialImpl_Factory
    implements Factory<WallpaperInstallTutorialImpl> {
  private static final WallpaperInstallTutorialImpl_Factory INSTANCE =
      new WallpaperInstallTutorialImpl_Factory();

  @Override
  public WallpaperInstallTutorialImpl get() {
    return new WallpaperInstallTutorialImpl();
  }

  public static WallpaperInstallTutorialImpl_Factory create() {
    return INSTANCE;
  }
}
