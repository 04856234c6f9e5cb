/*
 * Assigns the concrete CoolerDetailPresenter to a CoolerDetailActivity's presenter field.
 */
package code.ui.main_section_cleaner.cooler_detail;

public final class CoolerDetailActivity_MembersInjector {
  public static void injectPresenter(CoolerDetailActivity instance,
      CoolerDetailPresenter presenter) {
    instance.presenter = presenter;
  }
}
