package code.ui.tutorial.wallpaperInstall

import android.support.annotation.StringRes
import android.view.Gravity
import android.view.View
import code.ui.tutorial.Rectangle
import code.ui.tutorial.TutorialBase
import code.utils.Res
import code.utils.tools.Tools
import com.takusemba.spotlight.target.Target
import vom.cleanfm.R

class WallpaperInstallTutorialImpl : TutorialBase(), TutorialWallpaperInstallContract.TutorialImpl {

    override fun showTutorial(viewOwner: TutorialWallpaperInstallContract.ViewOwner) {
        showSpotlight(viewOwner, buildTargets(viewOwner))
    }

    /**
     * Targets in list order: preview, install, cancel, info. Views that are null are skipped, and
     * only the first overlay added starts visible.
     */
    private fun buildTargets(viewOwner: TutorialWallpaperInstallContract.ViewOwner): ArrayList<Target> = ArrayList<Target>().apply {
        addRectangleTarget(viewOwner, this, viewOwner.getPreviewView(), R.string.tutorial_wallpaper_install_preview_text)
        addRectangleTarget(viewOwner, this, viewOwner.getInstallButtonView(), R.string.tutorial_wallpaper_install_install_text)
        addRectangleTarget(viewOwner, this, viewOwner.getCancelButtonView(), R.string.tutorial_wallpaper_install_cancel_text)
        addRectangleTarget(viewOwner, this, viewOwner.getInfoView(), R.string.tutorial_wallpaper_install_info_text)
    }

    /**
     * The hint sits above the view: its bottom margin is the space from the view's top to the
     * screen bottom plus 20dp.
     */
    private fun addRectangleTarget(viewOwner: TutorialWallpaperInstallContract.ViewOwner, targets: ArrayList<Target>, view: View?, @StringRes description: Int) {
        if (view == null) return
        val activity = viewOwner.getTutorialActivity()
        val marginBottom = Tools.screenHeight - getScreenY(view) + Res.dpToPx(20)
        val overlay = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_bottom), marginBottom = marginBottom, gravity = Gravity.CENTER_HORIZONTAL,
            description = description
        )
        overlay.visibility = if (targets.isEmpty()) View.VISIBLE else View.GONE
        targets += createTarget(activity, view, overlay, Rectangle(view.height, view.width))
    }

}
