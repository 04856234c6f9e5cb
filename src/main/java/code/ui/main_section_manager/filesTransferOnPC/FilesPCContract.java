/*
 * Declares the PC file transfer contract. The presenter starts and stops a server and reports
 * whether back navigation is allowed. The view toggles loading and exposes its Activity.
 */
package code.ui.main_section_manager.filesTransferOnPC;

import android.app.Activity;

import code.ui.base.BaseContract;

public final class FilesPCContract {

    public interface Presenter extends BaseContract.Presenter<View> {

        boolean canGoBack();

        void startServer();

        void stopServer();
    }

    public interface View extends BaseContract.View {

        void setLoading(boolean visible);

        Activity getActivity();
    }
}
