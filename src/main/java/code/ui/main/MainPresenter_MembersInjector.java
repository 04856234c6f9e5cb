/*
 * Sets a MainPresenter's tutorial field; MainPresenter_Factory calls this right after
 * construction.
 */
package code.ui.main;

import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract;

public final class MainPresenter_MembersInjector {
  public static void injectTutorial(MainPresenter instance,
      TutorialDrawerMenuContract.TutorialImpl tutorial) {
    instance.tutorial = tutorial;
  }
}
