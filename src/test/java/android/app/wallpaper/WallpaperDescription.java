// Test-only stand-in for an Android 16 platform class that the SDK 35 android-all jar lacks:
// Robolectric 4.18.1's ShadowWallpaperManager keeps static fields of this type, so without it
// android.app.WallpaperManager fails to initialise (NoClassDefFoundError) under SDK 35.
// Nothing in the app uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
