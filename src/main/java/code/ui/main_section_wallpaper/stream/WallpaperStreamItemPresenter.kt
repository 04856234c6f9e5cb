/*
 * Presenter for the stream wallpaper tab: it loads pages of stream images through a shared
 * ImageViewModel and passes them to the view. onViewAttached gets the ViewModel from the view's
 * fragment, calls refreshImages() and registers observers at once. Unlike the resume/stop pairing
 * used elsewhere, the observers are removed only in destroy. Every request uses the STREAM source
 * with no random value.
 */
package code.ui.main_section_wallpaper.stream

import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import code.data.RequestImages
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.database.historyWallpaper.ImageViewModel
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.tools.Tools
import io.reactivex.disposables.CompositeDisposable
import vom.cleanfm.R

class WallpaperStreamItemPresenter(
        private val api: Api
) : BasePresenter<WallpaperStreamItemContract.View>(), WallpaperStreamItemContract.Presenter {

    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModelImages: ImageViewModel
    private val TAG = WallpaperStreamItemPresenter::class.java.simpleName
    override fun getLogTag(): String = TAG
    private val disposables = CompositeDisposable()

    override fun onViewAttached() {
        view?.fragment?.let {
            // viewModelFactory must be set before this line, or the unset lateinit throws.
            viewModelImages = ViewModelProviders.of(it, viewModelFactory).get(ImageViewModel::class.java)
            // Observers are attached right after refreshImages(), so they receive the values that
            // this load produces.
            viewModelImages.refreshImages()
            observeModels()
        }
    }

    override fun stop() {
        disposables.clear()
        super.stop()
    }

    /**
     * Uses viewModelImages without a check, so it throws if onViewAttached never found a fragment.
     */
    override fun destroy() {
        view?.fragment?.let {
            it as LifecycleOwner
            viewModelImages.images?.removeObservers(it)
            viewModelImages.errors.removeObservers(it)
            viewModelImages.loading.removeObservers(it)
        }
    }

    @SuppressLint("CheckResult")
    fun loadPage(page: Int) {
        // Each page is requested from IWallPaperItem.From.STREAM, with no category or random
        // value.
        viewModelImages.loadRequest(RequestImages(IWallPaperItem.From.STREAM, page = page))
    }

    private fun observeModels() {
        view?.fragment?.let {
            it as LifecycleOwner
            viewModelImages.images?.observe(it, Observer { data ->
                Tools.logE(TAG, "onObserveImagesModel ${viewModelImages.currentRequest}")
                // Logs the size and image ids of each emission.
                Tools.logE(TAG, "onObserveImagesModel ${data?.size} \n ${data?.map { entity -> entity.imageId }?.joinToString()}")
                data?.let {
                    val items = ArrayList<ItemPictureInfo>()
                    try {
                        for (imData in data) items.add(ItemPictureInfo(ItemPicture(image = imData)))

                        view?.showItems(items, viewModelImages.currentRequest?.page ?: 1)
                    } catch (e: Throwable) {
                        Tools.logCrash(TAG, "!!ERROR onObserveImagesModel()", e)
                    }
                }
            })

            viewModelImages.errors.observe(it, Observer {
                // Unlike the other observers, this one runs for every emitted value, null
                // included; it shows the prompt only once loading has ended, and the prompt's
                // action reloads the current page or page 1.
                if (!viewModelImages.isLoading)
                    view?.requestPermission(Res.getString(R.string.message_error_empty_fail)) {
                        loadPage(viewModelImages.currentRequest?.page ?: 1)
                    }
            })

            viewModelImages.loading.observe(it, Observer {
                it?.let {
                    if (!it) {
                        // When loading turns false, the view is asked to show its empty state; a
                        // true value does nothing.
                        view?.showEmptyState()
                    }
                }
            })
        }
    }
}
