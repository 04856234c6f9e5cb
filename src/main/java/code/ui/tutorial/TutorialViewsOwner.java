/*
 * Base of every tutorial's view owner: supplies the host activity and a way to dismiss the
 * tutorial.
 */
package code.ui.tutorial;

import android.app.Activity;

public interface TutorialViewsOwner {
    Activity getTutorialActivity();

    void dismissTutorial();
}
