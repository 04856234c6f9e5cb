/*
 * Shows the main wallpaper screen's tutorial as four separate spotlight steps, one per tab: home,
 * category, search and my. Each step method asks the view owner for that tab's pair and passes it,
 * with a hint text, to showTabStep. showTabStep builds one overlay and one target and starts the
 * spotlight. Only the my step passes a callback, and that callback marks the tutorial dismissed in
 * Preferences.
 */
package code.ui.tutorial.wallpaperMain

import android.support.annotation.StringRes
import android.support.design.widget.TabLayout
import android.view.Gravity
import android.view.View
import code.ui.tutorial.TutorialBase
import code.utils.Preferences
import code.utils.Res
import com.takusemba.spotlight.target.Target
import vom.cleanfm.R

class WallpaperMainTutorialImpl : TutorialBase(), TutorialWallpaperMainContract.TutorialImpl {

    override fun showHomeStep(viewOwner: TutorialWallpaperMainContract.ViewOwner) {
        showTabStep(viewOwner, viewOwner.getHomeTabPair(), R.string.tutorial_wallpaper_main_home_text)
    }

    override fun showCategoryStep(viewOwner: TutorialWallpaperMainContract.ViewOwner) {
        showTabStep(viewOwner, viewOwner.getCategoryTabPair(), R.string.tutorial_wallpaper_main_category_text)
    }

    override fun showSearchStep(viewOwner: TutorialWallpaperMainContract.ViewOwner) {
        showTabStep(viewOwner, viewOwner.getSearchTabPair(), R.string.tutorial_wallpaper_main_search_text)
    }

    /**
     * The last tab step: finishing it ends the main wallpaper tutorial.
     */
    override fun showMyStep(viewOwner: TutorialWallpaperMainContract.ViewOwner) {
        showTabStep(viewOwner, viewOwner.getMyTabPair(), R.string.tutorial_wallpaper_main_my_text) {
            Preferences.dismissTutorialWallpaperMain()
        }
    }

    /**
     * One target per step, the tab's view, with the hint placed under the tab row. A missing tab
     * shows nothing.
     */
    private fun showTabStep(viewOwner: TutorialWallpaperMainContract.ViewOwner, tabPair: Pair<TabLayout.Tab?, View?>?, @StringRes description: Int, nextFun: (() -> Unit)? = null) {
        val tabView = tabPair?.second ?: return
        val activity = viewOwner.getTutorialActivity()
        // Twice the base margin, counted in dp. It is converted to pixels below and used as the
        // gap between the tab and the hint.
        val topMargin = baseMargin * 2

        // The position passed is the tab's screen Y plus its height plus the gap. For example, a
        // tab at y 100 px that is 48 px tall, with a 16 px gap, gives 164 px.
        val overlay = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_base), getScreenY(tabView) + tabView.height + Res.dpToPx(topMargin),
            gravity = Gravity.CENTER_HORIZONTAL, description = description, nextTitle = R.string.tutorial_btn_ok
        )
        val targets = ArrayList<Target>()
        // nextFun is handed on with the target. Only showMyStep passes one; the other steps pass
        // null.
        addTarget(activity, targets, tabView, overlay, baseMargin, nextFun = nextFun)
        // Each step has a single target, so its overlay is made visible at once.
        overlay.visibility = View.VISIBLE
        showSpotlight(viewOwner, targets)
    }

}
