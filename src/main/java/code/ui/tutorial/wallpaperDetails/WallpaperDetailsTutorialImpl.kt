/*
 * Builds the wallpaper details tutorial. The favorite, download and set-button steps are attached
 * through addTarget with baseMargin. The wallpaper preview and share-button steps are built with
 * createTarget, sized from each view's current height and width, and appended only when the view
 * owner returns a non-null view. Offsets are fixed distances from the top or bottom, not taken
 * from the target positions. Only the favorite overlay starts visible.
 */
package code.ui.tutorial.wallpaperDetails

import android.view.Gravity
import android.view.View
import code.ui.tutorial.Rectangle
import code.ui.tutorial.TutorialBase
import code.utils.Res
import code.utils.tools.StorageTools
import com.takusemba.spotlight.target.Target
import vom.cleanfm.R

class WallpaperDetailsTutorialImpl : TutorialBase(), TutorialWallpaperDetailsContract.TutorialImpl {

    override fun showTutorial(viewOwner: TutorialWallpaperDetailsContract.ViewOwner) {
        showSpotlight(viewOwner, buildTargets(viewOwner))
    }

    private fun buildTargets(viewOwner: TutorialWallpaperDetailsContract.ViewOwner): ArrayList<Target> = ArrayList<Target>().apply {
        val activity = viewOwner.getTutorialActivity()
        // topMargin comes from basePadding, while the addTarget calls below pass baseMargin.
        val topMargin = basePadding * 2

        val favoriteOverlay = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_base), Res.dpToPx(20 + topMargin), gravity = Gravity.END,
            title = R.string.tutorial_wallpaper_detail_add_to_favorite_title,
            description = R.string.tutorial_wallpaper_detail_add_to_favorite_text
        )
        addTarget(activity, this, viewOwner.getFavoriteButtonView(), favoriteOverlay, baseMargin)
        favoriteOverlay.visibility = View.VISIBLE

        // The path is wrapped in double quotes, and the internal storage root is replaced with the
        // localized internal-memory label before the result is formatted into the download
        // description.
        var path = "\"" + StorageTools.getPicturesDirPath() + "/Cleaner + File Manager\""
        path = path.replace(StorageTools.getInternalStoragePathM(), Res.getString2(R.string.text_internal_memory))
        val text = String.format(Res.getString2(R.string.tutorial_wallpaper_detail_download_text), path)
        // Uses setupTutorialView rather than the resource-id variant because the description is an
        // already formatted String.
        val downloadOverlay = setupTutorialView(
            inflateView(activity, R.layout.tutorial_item_base), Res.dpToPx(20 + topMargin), gravity = Gravity.END,
            title = R.string.tutorial_wallpaper_detail_download_title, description = text
        )
        addTarget(activity, this, viewOwner.getDownloadButtonView(), downloadOverlay, baseMargin)
        downloadOverlay.visibility = View.GONE

        // Attached to the view from getSetButtonView, but it carries the share title and text.
        val shareButtonOverlay = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_base), Res.dpToPx(20 + topMargin), gravity = Gravity.END,
            title = R.string.tutorial_wallpaper_detail_share_title, description = R.string.tutorial_wallpaper_detail_share_text
        )
        addTarget(activity, this, viewOwner.getSetButtonView(), shareButtonOverlay, baseMargin)
        shareButtonOverlay.visibility = View.GONE

        // This bottom-anchored overlay passes no title, only a description and a next button.
        val setButtonOverlay = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_bottom), marginBottom = Res.dpToPx(20 + topMargin), gravity = Gravity.END,
            description = R.string.tutorial_wallpaper_detail_install_text, nextTitle = R.string.tutorial_btn_next
        )
        val wallpaperPreview = viewOwner.getWallpaperPreviewView()
        // When the preview is null, its overlay is still inflated and then hidden, and no step is
        // added for it.
        if (wallpaperPreview != null) {
            // The highlight uses the view's current height and width, and Android reports both as
            // 0 if the view has not been laid out yet.
            this += createTarget(activity, wallpaperPreview, setButtonOverlay, Rectangle(wallpaperPreview.height, wallpaperPreview.width))
        }
        setButtonOverlay.visibility = View.GONE

        val shareButtonFullScreenOverlay = setupTutorialViewWithResId(
            inflateView(activity, R.layout.tutorial_item_bottom), marginBottom = Res.dpToPx(20 + topMargin),
            gravity = Gravity.START,
            title = R.string.tutorial_wallpaper_detail_expand_btn_title,
            description = R.string.tutorial_wallpaper_detail_expand_btn_text,
            nextTitle = R.string.tutorial_btn_next
        )
        val shareButtonView = viewOwner.getShareButtonView()
        if (shareButtonView != null) {
            // Same null guard and size-based Rectangle as the preview step; this step carries the
            // expand-button title and text.
            this += createTarget(activity, shareButtonView, shareButtonFullScreenOverlay, Rectangle(shareButtonView.height, shareButtonView.width))
        }
        shareButtonFullScreenOverlay.visibility = View.GONE
    }

}
