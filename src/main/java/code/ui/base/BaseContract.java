/*
 * Groups an empty View marker and the Presenter lifecycle interface whose methods
 * PresenterActivity calls from the matching Android callbacks.
 */
package code.ui.base;

import android.content.Intent;

public final class BaseContract {

    public interface View {
    }

    public interface Presenter<T> {
        void attachView(T view);
        void start();
        void resume();
        void pause();
        void stop();
        void destroy();
        void onActivityResult2(int requestCode, int resultCode, Intent data);
    }

}
