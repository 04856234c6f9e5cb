/*
 * Declares the contract between the wallpaper installer's view and presenter: the view gives its
 * activity and tutorial owner and shows success or a numeric error code.
 */
package code.ui.main_section_wallpaper.wallpaper_installer

import android.support.v4.app.FragmentActivity
import code.ui.base.BaseContract
import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract

class ImageInstallerContract {
    interface View : BaseContract.View {
        fun showError(pCode: Int)

        fun getActivity(): FragmentActivity

        fun showSuccess()

        fun getTutorialOwner(): TutorialWallpaperInstallContract.ViewOwner
    }

    interface Presenter : BaseContract.Presenter<View>

    companion object
}
