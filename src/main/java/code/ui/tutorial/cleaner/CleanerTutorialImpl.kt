/*
 * Builds and shows a three-step spotlight tutorial over the cleaner screen's first, second and
 * third views, in that order. showTutorial builds the target list and passes it to showSpotlight
 * from TutorialBase. Each step inflates tutorial_item_base, fills it with its own gravity, title
 * and description, and is attached to its view through addTarget with basePadding. Only the first
 * overlay is left visible; the other two start GONE.
 */
package code.ui.tutorial.cleaner

import android.view.Gravity
import android.view.View
import code.ui.tutorial.TutorialBase
import code.utils.Res
import com.takusemba.spotlight.target.Target
import vom.cleanfm.R

class CleanerTutorialImpl : TutorialBase(), TutorialCleanerContract.TutorialImpl {

    override fun showTutorial(viewOwner: TutorialCleanerContract.ViewOwner) {
        showSpotlight(viewOwner, buildTargets(viewOwner))
    }

    private fun buildTargets(viewOwner: TutorialCleanerContract.ViewOwner): ArrayList<Target> = ArrayList<Target>().apply {
        val activity = viewOwner.getTutorialActivity()
        val topMargin = basePadding * 2
        // Every overlay is offset by the toolbar height in pixels plus 20 dp plus twice
        // basePadding in dp; for example, if basePadding were 8, that adds dpToPx(36) to the
        // toolbar height.
        val height = Res.requireResources().getDimension(R.dimen.height_toolbar).toInt() + Res.dpToPx(20 + topMargin)

        val vewOverlayOne = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_base), height, gravity = Gravity.START, title = R.string.text_acceleration,
            description = R.string.tutorial_cleaner_message_one
        )
        addTarget(activity, this, viewOwner.getCleanerFirstView(), vewOverlayOne, basePadding)
        vewOverlayOne.visibility = View.VISIBLE

        val vewOverlayTwo = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_base), height, gravity = Gravity.CENTER_HORIZONTAL, title = R.string.text_memory,
            description = R.string.tutorial_cleaner_message_two
        )
        addTarget(activity, this, viewOwner.getCleanerSecondView(), vewOverlayTwo, basePadding)
        vewOverlayTwo.visibility = View.GONE

        val vewOverlayThree = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_base), height, gravity = Gravity.END, title = R.string.text_cooler,
            description = R.string.tutorial_cleaner_message_three, nextTitle = R.string.tutorial_btn_ok
        )
        // Only this last step passes nextTitle, so its button reads tutorial_btn_ok.
        addTarget(activity, this, viewOwner.getCleanerThirdView(), vewOverlayThree, basePadding)
        vewOverlayThree.visibility = View.GONE
    }

}
