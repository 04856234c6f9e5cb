/*
 * Applies a bitmap as home-screen, lock-screen or combined wallpaper off the main thread and
 * reports back to the view. Each setter passes a lambda to wallpaperManagerAction, which runs it
 * on the io scheduler and shows success for a nonzero result or error 2 for zero or a thrown
 * error. Jobs are held in one CompositeDisposable that destroy clears. tutorial must be assigned
 * before showTutorial runs.
 */
package code.ui.main_section_wallpaper.wallpaper_installer

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.os.Build
import code.ui.base.BasePresenter
import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract
import code.utils.Preferences
import code.utils.tools.Tools
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ImageInstallerPresenter : BasePresenter<ImageInstallerContract.View>(), ImageInstallerContract.Presenter {
    /**
     * Holds each wallpaper job so destroy can drop any still pending; clear leaves it usable for
     * later adds.
     */
    private val disposables = CompositeDisposable()
    lateinit var tutorial: TutorialWallpaperInstallContract.TutorialImpl

    override fun getLogTag() = tag

    override fun onViewAttached() {
    }

    override fun destroy() {
        disposables.clear()
        super.destroy()
    }

    fun setImageOnHomeScreen(bitmap: Bitmap) {
        try {
            wallpaperManagerAction { pWallpaperManager ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    pWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM)
                } else pWallpaperManager.setBitmap(bitmap)
                // The setBitmap results here are not checked, so 1 is returned to take the success
                // path.
                1
            }
        } catch (pE: Throwable) {
            Tools.logE(getLogTag(), "error in setImageOnHomeScreen ", pE)
        }
    }

    fun setImageOnLockScreen(bitmap: Bitmap) {
        try {
            wallpaperManagerAction { pWallpaperManager ->
                if (Tools.isCanSetLockScreen())
                    // setBitmap with a flag returns the new wallpaper id, or 0 on failure, so the
                    // value passes through unchanged; 0 from either branch becomes error 2.
                    pWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK)
                else 0
            }
        } catch (pE: Throwable) {
            Tools.logE(getLogTag(), "error in setImageOnLockScreen ", pE)
        }
    }

    fun setImageOnHomeAndLockScreen(bitmap: Bitmap) {
        try {
            wallpaperManagerAction { pWallpaperManager ->
                pWallpaperManager.setBitmap(bitmap)
                if (Tools.isCanSetLockScreen())
                    pWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK)
                else 0
            }
        } catch (pE: Throwable) {
            Tools.logE(getLogTag(), "error in setImageOnHomeAndLockScreen ", pE)
        }
    }

    fun showTutorial() {
        tutorial.showTutorial(view.getTutorialOwner())
        Preferences.setWallpaperTutorialShown()
    }

    // A result of 0 from the action is reported to the view with code 2
    private fun wallpaperManagerAction(pAction: (WallpaperManager) -> Int) {
        // The single empty-string item just triggers one run; the WallpaperManager is fetched
        // inside map, so it is fetched on the io thread.
        disposables.add(Observable.just("")
                .observeOn(Schedulers.io())
                .map { pAction(WallpaperManager.getInstance(view.getActivity())) }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The result arrives on an io thread, so view calls are posted to the UI
                    // thread.
                    view.getActivity().runOnUiThread {
                        if (it != 0) view.showSuccess()
                        else view.showError(2)
                    }
                }, { pE ->
                    Tools.logCrash(getLogTag(), "ERROR!!! wallpaperManagerAction()", pE)
                    view.getActivity().runOnUiThread {
                        view.showError(2)
                    }
                }))
    }

    private val tag = ImageInstallerPresenter::class.java.simpleName
}
