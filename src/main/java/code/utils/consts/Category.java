/*
 * Supplies analytics category names, each read through Res once when the nested Companion is first
 * initialised. The interface's fields and static methods alias three groups of them: the screen
 * name, the dialog name and three push names.
 */
package code.utils.consts;

import code.utils.Res;

import vom.cleanfm.R;

public interface Category {

    /**
     * Companion here names this field, so the interface fields below call the getters on this
     * shared instance.
     */
    public static final Companion Companion = Category.Companion.instance;

    final public class Companion {
        /**
         * If any of these Res calls throws, Companion fails to initialise and every later use of
         * Category fails with it.
         */
        private static final String screenName = Res.Companion.getString(R.string.analytics_category_screen);
        private static final String dialogName = Res.Companion.getString(R.string.analytics_category_dialog);
        /**
         * Reads the same resource id as dialogName.
         */
        private static final String secondDialogName = Res.Companion.getString(R.string.analytics_category_dialog);

        private static final String openAppName = Res.Companion.getString(R.string.analytics_category_open_app);
        /**
         * These three push names come from action-group resource ids, though they are served from
         * this category class.
         */
        private static final String pushCameOnDeviceName = Res.Companion.getString(R.string.analytics_action_push_came_on_device);
        private static final String pushTryShowName = Res.Companion.getString(R.string.analytics_action_push_try_show);
        private static final String pushShowName = Res.Companion.getString(R.string.analytics_action_push_show);

        /**
         * The only instance; the private constructor below prevents any other.
         */
        static final Companion instance = new Companion();

        private Companion() { }

        public final String getScreen() {
            return screenName;
        }

        public final String getDialog() {
            return dialogName;
        }

        //for push
        public final String getPushCameOnDevice() {
            return pushCameOnDeviceName;
        }

        public final String getPushTryShow() {
            return pushTryShowName;
        }

        public final String getPushShow() {
            return pushShowName;
        }
    }

    /*
     * The names the screens, dialogs and notifications read. "send" is logged when a push
     * notification is about to be shown and "receive" once it is posted.
     */
    String screen = Companion.getScreen();
    /**
     * SCREEN through main all alias screen and hold the very same String.
     */
    String SCREEN = screen;
    String category = screen;
    String categoryName = screen;
    String screenView = screen;
    String openScreen = screen;
    String main = screen;
    /**
     * send and receive map to the try-show and show push names; the came-on-device name is reached
     * through pushMessage().
     */
    String send = Companion.getPushTryShow();
    String receive = Companion.getPushShow();

    /**
     * screen(), category(), getCategoryName(), getScreenCategory(), getCleaner() and getSettings()
     * all return the screen name, so a getCleaner() caller gets the same value as screen().
     */
    static String screen() {
        return screen;
    }

    static String category() {
        return screen;
    }

    static String getCategoryName() {
        return screen;
    }

    static String getScreenCategory() {
        return screen;
    }

    static String getCleaner() {
        return screen;
    }

    static String getSettings() {
        return screen;
    }

    /**
     * dialog(), getCategory() and getName() return the dialog name; Category.getName() and
     * Action.getName() return different values, so each call must be qualified with its interface.
     */
    static String dialog() {
        return Companion.getDialog();
    }

    static String getCategory() {
        return Companion.getDialog();
    }

    static String getName() {
        return Companion.getDialog();
    }

    /**
     * Returns the came-on-device push name.
     */
    static String pushMessage() {
        return Companion.getPushCameOnDevice();
    }
}
