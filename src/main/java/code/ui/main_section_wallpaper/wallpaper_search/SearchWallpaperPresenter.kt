/*
 * Presents wallpaper search results by driving an ImageViewModel scoped to the host activity.
 * onViewAttached creates the view model, refreshes it and subscribes to its images, errors and
 * loading streams. loadWallpapers turns a query, an optional tag and a page into a RequestImages
 * for the view model. Results come back asynchronously through the images observer, which wraps
 * each Image and passes the list to the view with the page of the current request. Because
 * imageViewModel is lateinit, loadWallpapers, destroy and requestImages depend on onViewAttached
 * having run with a non-null host activity.
 */
package code.ui.main_section_wallpaper.wallpaper_search

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import code.data.Image
import code.data.ImageTag
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.database.historyWallpaper.ImageViewModel
import code.ui.base.BasePresenter
import code.utils.tools.Tools
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class SearchWallpaperPresenter : BasePresenter<SearchWallpaperContract.View>(), SearchWallpaperContract.Presenter {

    @Inject
    internal lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var imageViewModel: ImageViewModel
    private val logTag = SearchWallpaperPresenter::class.java.simpleName

    override fun getLogTag() = logTag

    private val disposables = CompositeDisposable()

    override fun onViewAttached() {
        view.getHostActivity()?.let {
            // Scoped to the host activity, so the same view model instance is returned to anything
            // else that fetches it from that activity.
            this.imageViewModel = ViewModelProviders.of(it, viewModelFactory).get(ImageViewModel::class.java)
            this.imageViewModel.refreshImages()
            observeImages()
        }
    }

    override fun stop() {
        disposables.clear()
        super.stop()
    }

    override fun destroy() {
        view.getHostActivity()?.let {
            // The observers were registered with the activity as lifecycle owner, so they are
            // removed through that owner; images is nullable, hence the safe call.
            imageViewModel.images?.removeObservers(it)
            imageViewModel.errors.removeObservers(it)
            imageViewModel.loading.removeObservers(it)
        }
    }

    /**
     * listOfNotNull turns the optional tag into a list: tag = null gives tags = [], and a non-null
     * tag gives a one-element list.
     */
    fun loadWallpapers(query: String?, tag: ImageTag?, page: Int) {
        imageViewModel.loadImagesFromServer(
                requestImages = RequestImages(
                        searchTagName = query,
                        tags = listOfNotNull(tag),
                        page = page
                )
        )
    }

    private fun observeImages() {
        view.getHostActivity()?.let {
            imageViewModel.images?.observe(it, Observer { result ->
                Tools.logE(logTag, "onObserveImagesModel " + result?.size)
                result?.let { parseImages(images = it) }
            })

            imageViewModel.errors.observe(it, Observer { _ ->
                if (!imageViewModel.isLoading) {
                    // Read once when the error arrives and captured by the retry lambda, so a tap
                    // repeats this request even if currentRequest changes before the user taps.
                    val finalRequestImages = imageViewModel.currentRequest
                    // offers to repeat the last request
                    view.showCallback {
                        // Only the first tag is restored. With no current request, the retry uses
                        // a null query, no tag and page 1.
                        loadWallpapers(
                                query = finalRequestImages?.searchTagName,
                                tag = finalRequestImages?.tags?.getOrNull(0),
                                page = finalRequestImages?.page ?: 1)
                    }
                }
            })

            imageViewModel.loading.observe(it, Observer { loading ->
                if (loading != null && loading == false) {
                    // Runs each time the loading stream emits false; null and true values do
                    // nothing.
                    view.showError2()
                }
            })
        }
    }

    private fun parseImages(images: List<Image>?) {
        images?.let { imagesList ->
            val wallPaperList = arrayListOf<ItemPictureInfo>()
            try {
                // Each Image is wrapped as ItemPictureInfo(ItemPicture(image)). Any exception
                // while wrapping or showing is logged instead of escaping the observer.
                imagesList.forEach { wallPaperList.add(ItemPictureInfo(ItemPicture(image = it))) }
                val finalImages = imageViewModel.currentRequest
                view.showWallpapers(
                        wallPaperList,
                        finalImages?.page ?: 1)
            } catch (e: Throwable) {
                Tools.logCrash(logTag, "!!ERROR parseImages()", e)
            }
        }
    }

    /**
     * Reads through to the view model on every access instead of caching a copy.
     */
    val requestImages get() = imageViewModel.currentRequest

}
