/*
 * Assigns the concrete AccelerationDetailPresenter, not a contract interface, to the activity's
 * presenter field.
 */
package code.ui.main_section_cleaner.acceleration_detail;

public final class AccelerationDetailActivity_MembersInjector {
  public static void injectPresenter(AccelerationDetailActivity instance,
      AccelerationDetailPresenter presenter) {
    instance.presenter = presenter;
  }
}
