/*
 * Injects a concrete detail-category presenter class, not a contract interface, into the
 * activity's field.
 */
package code.ui.main_section_wallpaper.category_detail;

public final class DetailCategoryActivity_MembersInjector {
  public static void injectPresenter(DetailCategoryActivity instance,
      DetailCategoryPresenter presenter) {
    instance.presenter = presenter;
  }
}
