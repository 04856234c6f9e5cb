/*
 * Presenter for the cleaner section. load marks the cleaner tutorial as shown in Preferences
 * before it passes the view's tutorial owner to the injected tutorial.
 */
package code.ui.main_section_cleaner._self

import code.ui.base.BasePresenter
import code.ui.tutorial.cleaner.TutorialCleanerContract
import code.utils.Preferences
import javax.inject.Inject

class SectionCleanerPresenter : BasePresenter<SectionCleanerContract.View>(),
        SectionCleanerContract.Presenter {

    private val tag: String = SectionCleanerPresenter::class.java.simpleName

    override fun getLogTag() = tag

    @Inject
    lateinit var tutorial: TutorialCleanerContract.TutorialImpl

    override fun load() {
        Preferences.markCleanerTutorialShown()
        tutorial.showTutorial(view.getTutorialViewOwner())
    }
}
