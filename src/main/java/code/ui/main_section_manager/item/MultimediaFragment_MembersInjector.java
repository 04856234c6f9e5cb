/*
 * Writes the presenter into the fragment's field, replacing any earlier value.
 */
package code.ui.main_section_manager.item;

public final class MultimediaFragment_MembersInjector  {
  public static void injectPresenter(MultimediaFragment instance,
      MultimediaContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
