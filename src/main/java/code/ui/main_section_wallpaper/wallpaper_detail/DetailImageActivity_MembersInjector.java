/*
 * Sets the activity's presenter field to a concrete DetailImagePresenter rather than an interface
 * type.
 */
package code.ui.main_section_wallpaper.wallpaper_detail;

@SuppressWarnings("ALL")
public final class DetailImageActivity_MembersInjector {
 public static void injectPresenter( DetailImageActivity o, DetailImagePresenter v) {
  o.presenter = v;
 }
}
