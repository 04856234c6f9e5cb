/*
 * Dagger members injector that sets the details fragment's presenter field directly.
 */
package code.ui.main_section_manager.workWithFile.details;

public final class DetailsFragment_MembersInjector {
  public static void injectPresenter(DetailsFragment instance, DetailsContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
