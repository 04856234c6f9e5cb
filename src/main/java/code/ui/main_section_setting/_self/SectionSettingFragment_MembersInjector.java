/*
 * Dagger members injector that sets the settings fragment's presenter field directly.
 */
package code.ui.main_section_setting._self;

public final class SectionSettingFragment_MembersInjector {
  public static void injectPresenter(SectionSettingFragment instance, SectionSettingContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
