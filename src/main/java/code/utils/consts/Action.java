/*
 * Supplies analytics action names as strings read through Res once, when the nested Companion
 * class is first initialised, and then served by its single instance. The interface's fields and
 * static methods are aliases over those three values.
 */
package code.utils.consts;

import code.utils.Res;

import vom.cleanfm.R;

public interface Action {

    /**
     * Companion here names this field, so the interface fields below call the getters on this one
     * shared instance.
     */
    public static final Companion Companion = Action.Companion.instance;

    final public class Companion {
        /**
         * If any of these Res calls throws, Companion fails to initialise and every later use of
         * Action fails with it.
         */
        private static final String showActionName = Res.Companion.getString(R.string.analytics_action_show);
        private static final String openActionName = Res.Companion.getString(R.string.analytics_action_open);
        private static final String pushCategoryName = Res.Companion.getString(R.string.analytics_category_push_notif);

        /**
         * The only instance; the private constructor keeps any other from being made.
         */
        static final Companion instance = new Companion();
        private Companion() {
        }

        public final String getShowAction() {
            return showActionName;
        }

        public final String getOpenAction() {
            return openActionName;
        }

        public final String getPushCategory() {
            return pushCategoryName;
        }
    }

    /*
     * The names the screens and dialogs read: an opened screen or dialog is reported with the
     * "open" action, a shown dialog with "show", and push notification events with the push one.
     */
    String openScreen = Companion.getOpenAction();
    /**
     * OPEN_SCREEN, action, actionName and eventAction all alias openScreen and hold the very same
     * String.
     */
    String OPEN_SCREEN = openScreen;
    String action = openScreen;
    String actionName = openScreen;
    String eventAction = openScreen;
    /**
     * Holds the push category value rather than any action.
     */
    String eventName = Companion.getPushCategory();

    /**
     * Every static method here returns openScreen except getAction(), which returns the show
     * action; interface static methods are not inherited, so callers must write Action.getName()
     * and so on.
     */
    static String openScreen() {
        return openScreen;
    }

    static String getOpenScreen() {
        return openScreen;
    }

    static String getActionName() {
        return openScreen;
    }

    static String getEventAction() {
        return openScreen;
    }

    static String trackingAction() {
        return openScreen;
    }

    static String getTrackAction() {
        return openScreen;
    }

    static String getName() {
        return openScreen;
    }

    static String getAction() {
        return Companion.getShowAction();
    }
}
