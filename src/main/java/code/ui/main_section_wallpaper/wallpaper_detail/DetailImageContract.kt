/*
 * Defines what the wallpaper detail screen and its presenter exchange. The View exposes its
 * hosting activity and tutorial owner, and receives image lists, load errors, progress and file
 * results. The Presenter adds nothing to the base presenter type.
 */
package code.ui.main_section_wallpaper.wallpaper_detail

import android.support.v4.app.FragmentActivity

import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.base.BaseContract
import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract

class DetailImageContract {

    interface View: BaseContract.View {
        val tutorialOwner: TutorialWallpaperDetailsContract.ViewOwner
        val activity: FragmentActivity?

        fun showImages(images: List<ItemPictureInfo>, from: Int, request: RequestImages?)
        fun showLoadError()
        fun showContent(content: Int)
        fun showProgress(isProgress: Int)
        fun showFileResult(isWallpaper: Boolean, filePath: String)
    }

    interface Presenter: BaseContract.Presenter<View>

    companion object
}
