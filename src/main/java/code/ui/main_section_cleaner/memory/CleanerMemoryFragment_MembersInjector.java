/*
 * Stores the given CleanerMemoryContract.Presenter directly in the fragment's presenter field.
 */
package code.ui.main_section_cleaner.memory;

public final class CleanerMemoryFragment_MembersInjector {
  public static void injectPresenter(CleanerMemoryFragment instance,
      CleanerMemoryContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
