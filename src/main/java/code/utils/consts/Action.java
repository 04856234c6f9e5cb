package code.utils.consts;

import code.utils.Res;

import vom.cleanfm.R;

public interface Action {

    public static final Companion Companion = Action.Companion.instance;

    final public class Companion {
        /**
         * Resolved once, when Companion is first initialised; the values stay fixed afterwards. If
         * Res throws here, the class fails to initialise.
         */
        private static final String showActionName = Res.Companion.getString(R.string.analytics_action_show);
        private static final String openActionName = Res.Companion.getString(R.string.analytics_action_open);
        private static final String pushCategoryName = Res.Companion.getString(R.string.analytics_category_push_notif);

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

}
