/*
 * Hands out one shared, stateless factory through create(); its get() builds a new
 * wallpaper-details tutorial on every call rather than caching one.
 */
package code.ui.tutorial.wallpaperDetails;

import dagger.internal.Factory;

public final class WallpaperDetailsTutorialImpl_Factory
    implements Factory<WallpaperDetailsTutorialImpl> {
  private static final WallpaperDetailsTutorialImpl_Factory INSTANCE =
      new WallpaperDetailsTutorialImpl_Factory();

  @Override
  public WallpaperDetailsTutorialImpl get() {
    return new WallpaperDetailsTutorialImpl();
  }

  public static WallpaperDetailsTutorialImpl_Factory create() {
    return INSTANCE;
  }
}
