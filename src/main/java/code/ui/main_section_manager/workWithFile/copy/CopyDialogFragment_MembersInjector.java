/*
 * Writes the presenter into the fragment's field, replacing any earlier value.
 */
package code.ui.main_section_manager.workWithFile.copy;

public final class CopyDialogFragment_MembersInjector  {
  public static void injectPresenter(CopyDialogFragment instance,
      CopyDialogContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
