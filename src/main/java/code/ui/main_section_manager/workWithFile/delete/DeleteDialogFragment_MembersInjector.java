/*
 * Dagger members injector that sets the delete fragment's presenter field directly.
 */
package code.ui.main_section_manager.workWithFile.delete;

public final class DeleteDialogFragment_MembersInjector {
  public static void injectPresenter(DeleteDialogFragment instance, DeleteDialogContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
