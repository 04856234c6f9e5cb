/*
 * Notifications presenter that returns its simple class name as the log tag and keeps a disposable
 * set that it clears when stopped.
 */
package code.ui.main_section_setting.notifications;

import code.ui.base.BasePresenter;

import io.reactivex.disposables.CompositeDisposable;

public final class NotificationsPresenter extends BasePresenter<NotificationsContract.View> implements NotificationsContract.Presenter {

    private final String tag = NotificationsPresenter.class.getSimpleName();
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected String getLogTag() {
        return tag;
    }

    @Override
    public void stop() {
        // clear() disposes the held subscriptions but leaves the set usable, so new ones can be
        // added after a restart.
        disposables.clear();
        super.stop();
    }
}
