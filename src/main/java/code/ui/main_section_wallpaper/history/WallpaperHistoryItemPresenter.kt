/*
 * Connects a history wallpaper tab to an ImageViewModel taken from the view's fragment through
 * ViewModelProviders and the injected factory. Attaching creates the view model and starts a load
 * for the view's wallpaper source. Resuming subscribes to the images, errors and loading LiveData,
 * and stopping removes those observers. Each image list is wrapped as ItemHistory items and sent
 * to the view with the current page. Errors show a retry prompt that reloads the current page.
 * viewModelFactory must be set before attach, and the view model must exist before any other call.
 */
package code.ui.main_section_wallpaper.history

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import code.data.Image
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemHistory
import code.data.adapters.wallpaper.ItemHistoryInfo
import code.data.database.historyWallpaper.ImageViewModel
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.interfaces.ITabWallpapers
import code.utils.tools.Tools
import io.reactivex.disposables.CompositeDisposable

class WallpaperHistoryItemPresenter(private val api : Api) : BasePresenter<WallpaperHistoryItemContract.View>(), WallpaperHistoryItemContract.Presenter {

    override fun getLogTag() = tag
    private val tag = WallpaperHistoryItemPresenter::class.java.simpleName
    /**
     * Must be assigned before onViewAttached runs, or reading this lateinit property throws.
     */
    lateinit var viewModelFactory : ViewModelProvider.Factory

    /**
     * Only assigned when the view returns a fragment at attach time; if it does not, every later
     * method that reads this throws.
     */
    private lateinit var viewModelImages: ImageViewModel

    private val disposables = CompositeDisposable()

    override fun onViewAttached() {
        view.getFragment()?.let { fragment ->
            // Create ViewModel.
            viewModelImages = ViewModelProviders.of(fragment, viewModelFactory)
                    .get(ImageViewModel::class.java)

            // The view is cast to ITabWallpapers, so a view that does not implement it throws
            // ClassCastException here.
            viewModelImages.loadImages(RequestImages((view as ITabWallpapers).getWallPaperFrom(), 0))
        }
    }

    override fun resume() {
        super.resume()
        // Observers are added on each resume and removed in stop, so they do not stack up across
        // resume cycles.
        observeImages()
    }

    override fun stop() {
        disposables.clear()
        view.getFragment()?.let { fragment ->
            // Images.
            viewModelImages.images?.removeObservers(fragment)
            viewModelImages.errors.removeObservers(fragment)
            viewModelImages.loading.removeObservers(fragment)
        }
        super.stop()
    }

    override fun loadPage(page: Int) {
        // Only the page changes between loads; the second argument stays 0 as in the first
        // request.
        viewModelImages.loadRequest(RequestImages((view as ITabWallpapers).getWallPaperFrom(), 0, page = page))
    }

    override fun openImage(image: Image?) {
        // A null image is ignored.
        image?.let { viewModelImages.addToHistory(image, false) }
    }

    override fun getRequest()= viewModelImages.currentRequest

    private fun observeImages() {
        view.getFragment()?.let { fragment ->
            viewModelImages.images?.observe(fragment, Observer { data ->
                data?.apply {
                    val items = ArrayList<ItemHistoryInfo>()
                    // Any failure while building or showing the items is logged and swallowed, so
                    // it does not propagate out of the observer.
                    try {
                        for (image in this) {
                            items.add(ItemHistoryInfo(ItemHistory(image)))
                        }
                        // Falls back to page 1 when the view model has no current request.
                        view.showItems(items, viewModelImages.currentRequest?.page ?: 1)
                    } catch (e: Throwable){
                        Tools.logCrash(getLogTag(), "!!ERROR onObserveImageCategoryModel()", e)
                    }
                }
            })
            // The error prompt is skipped while a load is still running; its retry reloads the
            // current page, or page 1 without a request.
            viewModelImages.errors.observe(fragment, Observer { ex ->
                if(!viewModelImages.isLoading)
                    view.requestPermission(Res.getString(vom.cleanfm.R.string.message_error_empty_fail)){
                        loadPage(viewModelImages.currentRequest?.page ?: 1)
                    }
            })
            viewModelImages.loading.observe(fragment, Observer { loading ->
                loading?.let { if(!loading)
                    view.showEmptyState() }
            })
        }
    }
}
