/*
 * Writes the tutorial implementation into a SectionCleanerPresenter's tutorial field, as
 * SectionCleanerPresenter_Factory does after construction.
 */
package code.ui.main_section_cleaner._self;

import code.ui.tutorial.cleaner.TutorialCleanerContract;

public final class SectionCleanerPresenter_MembersInjector {
  public static void injectTutorial(SectionCleanerPresenter instance,
      TutorialCleanerContract.TutorialImpl tutorial) {
    instance.tutorial = tutorial;
  }
}
