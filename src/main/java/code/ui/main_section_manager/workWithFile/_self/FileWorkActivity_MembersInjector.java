/*
 * Writes the presenter into the activity's field, replacing any earlier value.
 */
package code.ui.main_section_manager.workWithFile._self;

public final class FileWorkActivity_MembersInjector  {
  public static void injectPresenter(FileWorkActivity instance, FileWorkContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
