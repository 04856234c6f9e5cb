/*
 * Pairs an empty notifications view with a presenter typed to that view.
 */
package code.ui.main_section_setting.notifications;

import code.ui.base.BaseContract;

public final class NotificationsContract {

    public interface View extends BaseContract.View {
    }

    public interface Presenter extends BaseContract.Presenter<View> {

    }
}
