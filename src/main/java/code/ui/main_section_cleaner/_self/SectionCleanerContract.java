/*
 * Pairs the cleaner section's View, which exposes a tutorial view owner, with a Presenter whose
 * only added method is load().
 */
package code.ui.main_section_cleaner._self;

import code.ui.base.BaseContract;
import code.ui.tutorial.cleaner.TutorialCleanerContract;

public final class SectionCleanerContract {

	public interface View extends BaseContract.View {

		TutorialCleanerContract.ViewOwner getTutorialViewOwner();

	}

	public interface Presenter extends BaseContract.Presenter<View> {

		void load();

	}
}
