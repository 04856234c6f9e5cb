/*
 * Presents a paged list of wallpaper images for one tab and reads its data from an ImageViewModel
 * scoped to the view's fragment. Attaching the view obtains the view model and requests page 1 for
 * the tab's source and item id, but only when the view is still empty. Each resume registers
 * observers on the model's images, errors and loading streams, and each stop removes them, so
 * these two calls must stay paired. Later pages and retries go through loadPage, which issues a
 * new request on the same view model.
 */
package code.ui.main_section_wallpaper.best

import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.database.historyWallpaper.ImageViewModel
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.interfaces.ITabWallpapers
import code.utils.tools.Tools
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import vom.cleanfm.R

class WallpaperBestItemPresenter(private val api: Api) : BasePresenter<WallpaperBestItemContract.View>(),
        WallpaperBestItemContract.Presenter {

    private val tag = WallpaperBestItemPresenter::class.java.simpleName

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModelImages: ImageViewModel
    private var disposables: CompositeDisposable = CompositeDisposable()

    private val logTag: String = tag
    override fun getLogTag(): String = tag

    override fun onViewAttached() {
        Tools.logE(logTag, "onCreate(" + (view as ITabWallpapers).getWallPaperFrom() + ")")

        // Without a fragment there is no scope for the view model, so attaching stops here and
        // nothing is loaded.
        val fragment = view.getFragment() ?: return
        viewModelImages = ViewModelProviders.of(fragment, viewModelFactory).get(ImageViewModel::class.java)

        // Loading only into an empty view keeps a reattached view from fetching page 1 again over
        // items it already shows.
        if (view.isEmpty) {
            viewModelImages.loadImages2(RequestImages(type = (view as ITabWallpapers).getWallPaperFrom(), categoryId = view.itemId, page = 1))
        }
    }

    override fun resume() {
        super.resume()
        onObserveImagesModel()
    }

    override fun stop() {
        Tools.logE(logTag, "onStop(" + (view as ITabWallpapers).getWallPaperFrom() + ")")
        // Observers are removed because resume registers new Observer instances each time; keeping
        // the old ones would deliver every update twice after the next resume.
        disposables.clear()
        view.getFragment()?.let {
            viewModelImages.images?.removeObservers(it as LifecycleOwner)
            viewModelImages.errors.removeObservers(it as LifecycleOwner)
            viewModelImages.loading.removeObservers(it as LifecycleOwner)
        }
        super.stop()
    }

    @SuppressLint("CheckResult")
    override fun loadPage(page: Int) {
        viewModelImages.loadRequest(RequestImages(type = (view as ITabWallpapers).getWallPaperFrom(), categoryId = view.itemId, page = page))
    }

    override fun refresh() {
        // The reset only happens while a fragment exists; what it clears is up to ImageViewModel.
        if (view.getFragment() != null) {
            viewModelImages.resetState()
        }
    }

    override fun getRequestImages(): RequestImages? {
        return viewModelImages.currentRequest
    }

    private fun onObserveImagesModel() {
        view.getFragment()?.let {
            viewModelImages.images?.observe(it as LifecycleOwner, Observer { images ->
                if (images != null) {
                    // Each image is wrapped as an ItemPicture of type 1. A failure while
                    // converting or showing is logged, and that update is dropped.
                    val itemsInfo = ArrayList<ItemPictureInfo>()
                    try {
                        for (image in images) {
                            itemsInfo.add(ItemPictureInfo(ItemPicture(image = image, type = 1)))
                        }
                        view.showImages(itemsInfo, (viewModelImages.currentRequest)?.page ?: 1)
                    } catch (t: Throwable) {
                        Tools.logCrash(logTag, "!!ERROR onObserveImageCategoryModel()", t)
                    }
                }
            })
            viewModelImages.errors.observe(it as LifecycleOwner, Observer { t ->
                if (t != null && !viewModelImages.isLoading) {
                    view.showConfirmation(Res.getString(R.string.message_error_empty_fail)) { loadPage((viewModelImages.currentRequest)?.page ?: 1) }
                }
            })
            viewModelImages.loading.observe(it as LifecycleOwner, Observer { isLoading ->
                if (isLoading != null) {
                    // Only a false value hides the progress; true or null leaves it as it is.
                    if (!isLoading) {
                        view.hideProgress()
                    }
                }
            })
        }
    }
}
