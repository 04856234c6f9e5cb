/*
 * Writes the presenter into the fragment's field, replacing any earlier value.
 */
package code.ui.main_section_manager._self;

public final class SectionManagerFragment_MembersInjector  {
  public static void injectPresenter(SectionManagerFragment instance,
      SectionManagerContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
