/*
 * Dagger members injector that sets the general fragment's presenter field directly.
 */
package code.ui.main_section_setting.general;

public final class GeneralFragment_MembersInjector {
  public static void injectPresenter(GeneralFragment instance, GeneralContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
