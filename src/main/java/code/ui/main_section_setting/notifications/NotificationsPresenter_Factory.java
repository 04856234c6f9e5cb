/*
 * Dagger factory that builds a new notifications presenter on each get() call and shares one
 * factory instance.
 */
package code.ui.main_section_setting.notifications;

import dagger.internal.Factory;

public final class NotificationsPresenter_Factory implements Factory<NotificationsPresenter> {
  /**
   * The factory keeps no state, so create() always returns this single instance.
   */
  private static final NotificationsPresenter_Factory INSTANCE = new NotificationsPresenter_Factory();

  @Override
  public NotificationsPresenter get() {
    return new NotificationsPresenter();
  }

  public static NotificationsPresenter_Factory create() {
    return INSTANCE;
  }
}
