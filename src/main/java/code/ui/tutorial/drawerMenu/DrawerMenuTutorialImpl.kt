/*
 * Runs the drawer menu tutorial in two separately triggered parts. showFirstStep spotlights the
 * header, a drawer item and the footer, in that order. showSecondStep spotlights only the footer.
 * Each overlay is placed from getScreenY of its target view, so where a hint lands depends on
 * where that view currently sits on screen. Finishing the footer step of the first part marks both
 * the drawer-menu and the wallpaper-in-drawer tutorials dismissed, while the second part marks
 * only the wallpaper one.
 */
package code.ui.tutorial.drawerMenu

import android.view.Gravity
import android.view.View
import code.ui.tutorial.TutorialBase
import code.utils.Preferences
import code.utils.Res
import code.utils.tools.Tools
import com.takusemba.spotlight.target.Target
import vom.cleanfm.R

class DrawerMenuTutorialImpl : TutorialBase(), TutorialDrawerMenuContract.TutorialImpl {

    override fun showFirstStep(viewOwner: TutorialDrawerMenuContract.ViewOwner) {
        showSpotlight(viewOwner, getDrawerMenuTargets(viewOwner))
    }

    override fun showSecondStep(viewOwner: TutorialDrawerMenuContract.ViewOwner) {
        showSpotlight(viewOwner, getWallPaperInDrawerMenuTargets(viewOwner))
    }

    private fun getDrawerMenuTargets(viewOwner: TutorialDrawerMenuContract.ViewOwner): ArrayList<Target> = ArrayList<Target>().apply {
        val activity = viewOwner.getTutorialActivity()
        // Added in dp to each top-anchored offset, so an overlay sits 20 dp plus twice baseMargin
        // below its view's screen Y.
        val topMargin = baseMargin * 2

        val vewOverlayOne = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_base), getScreenY(viewOwner.getDrawerHeaderView()) + Res.dpToPx(20 + topMargin),
            gravity = Gravity.START, title = R.string.text_acceleration_phone, description = R.string.tutorial_bottom_message_one
        )
        addTarget(activity, this, viewOwner.getDrawerHeaderView(), vewOverlayOne, baseMargin)
        vewOverlayOne.visibility = View.VISIBLE

        // This overlay is added before the footer target, so the drawer item is the second step
        // despite the variable name.
        val vewOverlayThird = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_base), getScreenY(viewOwner.getDrawerItemView()) + Res.dpToPx(20 + topMargin),
            gravity = Gravity.START, title = R.string.text_manager, description = R.string.tutorial_bottom_message_three
        )
        addTarget(activity, this, viewOwner.getDrawerItemView(), vewOverlayThird, baseMargin)
        vewOverlayThird.visibility = View.GONE

        // In the lower half of the screen the hint is placed above the footer
        val vewOverlaySecond = if (getScreenY(viewOwner.getDrawerFooterView()) > Tools.screenHeight / 2) {
            // This is the distance from the footer's top to the screen bottom; for example,
            // screenHeight 2000 with the footer at 1500 gives 500, so marginBottom becomes 500
            // plus dpToPx(40).
            val height = Tools.screenHeight - getScreenY(viewOwner.getDrawerFooterView())
            setupTutorialViewWithResId(
                inflateView(activity, R.layout.tutorial_item_bottom), marginBottom = height + Res.dpToPx(40), gravity = Gravity.START,
                title = R.string.text_wallpapers, description = R.string.tutorial_bottom_message_two
            )
        } else {
            // Footer in the upper half: the same below-the-view placement as the header and item
            // steps.
            setupTutorialViewWithResId(
                inflateView(activity, R.layout.tutorial_item_base), getScreenY(viewOwner.getDrawerFooterView()) + Res.dpToPx(20 + topMargin),
                gravity = Gravity.START, title = R.string.text_wallpapers, description = R.string.tutorial_bottom_message_two
            )
        }

        // This is the last step of the first part, and its nextFun sets both dismiss flags,
        // covering the footer hint that showSecondStep would otherwise show again.
        addTarget(
            activity, this, viewOwner.getDrawerFooterView(), vewOverlaySecond, baseMargin,
            nextFun = { Preferences.dismissTutorialDrawerMenu(); Preferences.dismissTutorialWallpaperInDrawerMenu() }
        )
        vewOverlaySecond.visibility = View.GONE
    }

    /**
     * Unlike the first part, this always uses the top-anchored layout with no lower-half check,
     * and its single overlay starts visible.
     */
    private fun getWallPaperInDrawerMenuTargets(viewOwner: TutorialDrawerMenuContract.ViewOwner): ArrayList<Target> = ArrayList<Target>().apply {
        val activity = viewOwner.getTutorialActivity()
        val topMargin = baseMargin * 2

        val view = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_base), getScreenY(viewOwner.getDrawerFooterView()) + Res.dpToPx(20 + topMargin),
            gravity = Gravity.START, title = R.string.text_wallpapers, description = R.string.tutorial_bottom_message_two
        )

        addTarget(activity, this, viewOwner.getDrawerFooterView(), view, baseMargin, nextFun = { Preferences.dismissTutorialWallpaperInDrawerMenu() })
        view.visibility = View.VISIBLE
    }

}
