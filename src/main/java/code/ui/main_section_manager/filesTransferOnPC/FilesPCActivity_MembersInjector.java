/*
 * Writes the presenter into the activity's field, replacing any earlier value.
 */
package code.ui.main_section_manager.filesTransferOnPC;

public final class FilesPCActivity_MembersInjector  {
  public static void injectPresenter(FilesPCActivity instance, FilesPCContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
