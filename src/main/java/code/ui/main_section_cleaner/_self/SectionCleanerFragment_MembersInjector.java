/*
 * Stores the given SectionCleanerContract.Presenter directly in the fragment's presenter field.
 */
package code.ui.main_section_cleaner._self;

public final class SectionCleanerFragment_MembersInjector {
  public static void injectPresenter(SectionCleanerFragment instance,
      SectionCleanerContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
