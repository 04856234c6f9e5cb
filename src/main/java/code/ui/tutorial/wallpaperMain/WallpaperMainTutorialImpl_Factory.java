/*
 * Hands out one shared, stateless factory through create(); its get() builds a new main wallpaper
 * tutorial on every call instead of reusing one.
 */
package code.ui.tutorial.wallpaperMain;

import dagger.internal.Factory;

public final class WallpaperMainTutorialImpl_Factory
    implements Factory<WallpaperMainTutorialImpl> {
  private static final WallpaperMainTutorialImpl_Factory INSTANCE =
      new WallpaperMainTutorialImpl_Factory();

  @Override
  public WallpaperMainTutorialImpl get() {
    return new WallpaperMainTutorialImpl();
  }

  public static WallpaperMainTutorialImpl_Factory create() {
    return INSTANCE;
  }
}
