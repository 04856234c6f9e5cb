/*
 * Dagger members injector that sets the move fragment's presenter field directly.
 */
package code.ui.main_section_manager.workWithFile.move;

public final class MoveDialogFragment_MembersInjector {
  public static void injectPresenter(MoveDialogFragment instance, MoveDialogContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
