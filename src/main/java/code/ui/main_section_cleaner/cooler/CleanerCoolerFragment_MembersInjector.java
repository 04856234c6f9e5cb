/*
 * Stores the given CleanerCoolerContract.Presenter directly in the fragment's presenter field.
 */
package code.ui.main_section_cleaner.cooler;

public final class CleanerCoolerFragment_MembersInjector {
  public static void injectPresenter(CleanerCoolerFragment instance,
      CleanerCoolerContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
