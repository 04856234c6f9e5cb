/*
 * Declares the splash contract: the presenter checks for an update and proceeds, and the view
 * shows an update or finishes.
 */
package code.ui.splash;

import code.network.api.Update;
import code.ui.base.BaseContract;

public final class SplashContract {
    public interface View extends BaseContract.View {
        void showUpdate(Update update);

        void onSplashFinished();
    }

    public interface Presenter extends BaseContract.Presenter<View> {
        void checkUpdate();

        void proceed();
    }
}
