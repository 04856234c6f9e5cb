/*
 * Defines the cleaner tutorial: an owner supplies three views plus the base activity and dismiss
 * hooks, and the tutorial shows itself from that owner.
 */
package code.ui.tutorial.cleaner;

import android.view.View;

import code.ui.tutorial.TutorialViewsOwner;

public final class TutorialCleanerContract {

    public interface ViewOwner extends TutorialViewsOwner {
        View getCleanerFirstView();

        View getCleanerSecondView();

        View getCleanerThirdView();
    }

    public interface TutorialImpl {
        void showTutorial(ViewOwner viewOwner);
    }

}
