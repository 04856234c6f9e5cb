/*
 * Dagger members injector that assigns the presenter straight to the copy-from fragment's
 * presenter field.
 */
package code.ui.main_section_manager.workWithFile.copy_from;

public final class CopyFromDialogFragment_MembersInjector {
  public static void injectPresenter(CopyFromDialogFragment instance, CopyFromDialogContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
