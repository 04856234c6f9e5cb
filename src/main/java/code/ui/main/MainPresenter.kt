/*
 * Presenter for the main screen that reacts to the view attaching by recording the time,
 * refreshing notifications and watching a live action counter. Both the attach-time check and the
 * observer can ask the view to show the main menu, and both do so only while the app is not rated.
 * load picks a drawer tutorial step, and destroy removes the observer and resets the counter.
 */
package code.ui.main

import android.arch.lifecycle.Observer
import code.ui.base.BasePresenter
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract
import code.utils.Preferences
import code.utils.managers.ManagerNotifications
import javax.inject.Inject

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter {

    private val tag: String = MainPresenter::class.java.simpleName

    override fun getLogTag() = tag

    @Inject
    lateinit var tutorial: TutorialDrawerMenuContract.TutorialImpl

    override fun onViewAttached() {
        Preferences.setLastTimeInApp(System.currentTimeMillis())
        ManagerNotifications.setupNotifications(view.getAppCompatActivity())
        ManagerNotifications.updateNotifications()
        observeNotifications()
        maybeShowDialog()
    }

    override fun destroy() {
        view.getFragmentActivity()?.let {
            Preferences.actionCountLive.removeObservers(it)
            Preferences.actionCountLive.value = 0
        }
        super.destroy()
    }

    private fun maybeShowDialog() {
        if (Preferences.getSessionNumber() >= 2) {
            if (Preferences.isNotRated()) {
                if (Preferences.getCountMakeTrueAction() % 3 == 0) {
                    view.showMainMenu()
                }
            }
        }
    }

    override fun load() {
        if (Preferences.isTutorialDrawerMenu()) {
            tutorial.showFirstStep(view.getTutorialViewOwner())
        } else if (Preferences.isTutorialWallpaperInDrawerMenu()) {
            tutorial.showSecondStep(view.getTutorialViewOwner())
        }
    }


    private fun observeNotifications() = view.getFragmentActivity()?.let {
        Preferences.actionCountLive.observe(it, Observer {
            it ?: return@Observer
            if (Preferences.isNotRated()) {
                val count = Preferences.getCountMakeTrueAction()
                // For an unrated app, a live value of 2 always prompts; a value of 5 prompts only
                // if the stored count is a multiple of 3, such as 6, and differs from
                // lastShownActionCount.
                if (it == 2 || (it > 2 && count % 3 == 0 && count != Preferences.lastShownActionCount)) {
                    view.showMainMenu()
                }
            }
        })
    }
}
