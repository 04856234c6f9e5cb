/*
 * Dagger members injector that sets the rename fragment's presenter field directly.
 */
package code.ui.main_section_manager.workWithFile.rename;

public final class RenameDialogFragment_MembersInjector {
  public static void injectPresenter(RenameDialogFragment instance, RenameDialogContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
