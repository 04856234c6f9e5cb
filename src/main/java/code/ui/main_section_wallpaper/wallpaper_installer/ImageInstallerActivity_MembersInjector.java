/*
 * Stores the given presenter in an image-installer activity's presenter field, replacing any
 * earlier value.
 */
package code.ui.main_section_wallpaper.wallpaper_installer;

public final class ImageInstallerActivity_MembersInjector {
  public static void injectPresenter(ImageInstallerActivity instance,
      ImageInstallerPresenter presenter) {
    instance.presenter = presenter;
  }
}
