/*
 * Injects the presenter into the fragment's field named cleanerPresenter, rather than a field
 * named presenter.
 */
package code.ui.main_section_cleaner.acceleration;

public final class CleanerAccelerationFragment_MembersInjector {
  public static void injectPresenter(CleanerAccelerationFragment instance,
      CleanerAccelerationContract.Presenter presenter) {
    instance.cleanerPresenter = presenter;
  }
}
