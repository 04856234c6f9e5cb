/*
 * Puts the presenter into a notifications fragment by writing the fragment's non-private field
 * directly.
 */
package code.ui.main_section_setting.notifications;

public final class NotificationsFragment_MembersInjector {
  public static void injectPresenter(NotificationsFragment instance,
      NotificationsContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
