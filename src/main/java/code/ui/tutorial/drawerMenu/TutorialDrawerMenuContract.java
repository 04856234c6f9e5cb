/*
 * Defines the drawer-menu tutorial as two steps, each taking an owner that supplies header, item
 * and footer views plus the base activity and dismiss hooks.
 */
package code.ui.tutorial.drawerMenu;

import android.view.View;

import code.ui.tutorial.TutorialViewsOwner;

public final class TutorialDrawerMenuContract {

    public interface ViewOwner extends TutorialViewsOwner {
        View getDrawerHeaderView();

        View getDrawerItemView();

        View getDrawerFooterView();
    }

    /**
     * The interface does not fix the order in which the two steps are called.
     */
    public interface TutorialImpl {
        void showFirstStep(ViewOwner viewOwner);

        void showSecondStep(ViewOwner viewOwner);
    }

}
