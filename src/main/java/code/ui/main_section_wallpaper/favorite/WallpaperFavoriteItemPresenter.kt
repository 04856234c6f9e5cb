/*
 * Connects a favorites wallpaper tab to an ImageViewModel that is scoped to the view's fragment
 * and built with viewModelFactory. onViewAttached creates that view model and, if the view holds
 * no items, asks it for page 1. resume subscribes to its images, errors and loading LiveData, and
 * stop removes those subscriptions again. Images that arrive are wrapped as ItemPictureInfo with
 * type 1 and passed to the view together with the current request page. loadPage builds a request
 * from the tab source and item id of the view.
 */
package code.ui.main_section_wallpaper.favorite

import android.annotation.SuppressLint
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

class WallpaperFavoriteItemPresenter(private val api: Api) : BasePresenter<WallpaperFavoriteItemContract.View>(), WallpaperFavoriteItemContract.Presenter {
    override fun getRequestImages(): RequestImages? = viewModelImages.currentRequest

    private val tag = WallpaperFavoriteItemPresenter::class.java.simpleName
    private val disposables = CompositeDisposable()
    /**
     * Must be assigned before onViewAttached runs, otherwise the lateinit access there throws.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Assigned only in onViewAttached, and only when the view returns a fragment; loadPage, stop
     * and observeViewModel all read it and so rely on that step having run.
     */
    private lateinit var viewModelImages: ImageViewModel



    private val logTag: String = tag
    override fun getLogTag(): String = tag

    override fun onViewAttached() {
        Tools.logE(logTag, "onCreate(${(view as ITabWallpapers).getWallPaperFrom()})")
        val fragment = view.getFragment() ?: return
        viewModelImages = ViewModelProviders.of(fragment, viewModelFactory).get(ImageViewModel::class.java)
        // Page 1 is requested only for an empty view, so reattaching a view that still holds items
        // does not reload them.
        if (view.isEmpty()) {
            val req = RequestImages(type = (view as ITabWallpapers).getWallPaperFrom(), categoryId = view.getItemId(), page = 1)
            viewModelImages.loadImages(req)
        }
    }


    override fun resume() {
        super.resume()
        observeViewModel()
    }


    override fun stop() {
        Tools.logE(logTag, "onStop(${(view as ITabWallpapers).getWallPaperFrom()})")
        // Observers bound to the fragment are removed here because resume registers new ones each
        // time; without this, every stop/resume cycle would add another set.
        disposables.clear()
        val fragment = view.getFragment()
        if (fragment != null) {
            viewModelImages.images?.removeObservers(fragment)
            viewModelImages.errors.removeObservers(fragment)
            viewModelImages.loading.removeObservers(fragment)
        }

        super.stop()
    }

    @SuppressLint("CheckResult")
    override fun loadPage(page: Int) {
        viewModelImages.loadRequest(RequestImages(type = (view as ITabWallpapers).getWallPaperFrom(), categoryId = view.getItemId(), page = page))
    }


    private fun observeViewModel() {
        val fragment = view.getFragment() ?: return

        // If images is null, no images observer is registered at all; errors and loading are still
        // observed.
        viewModelImages.images?.observe(fragment, Observer { wallpapers ->
            wallpapers?.let {
                val cache = java.util.ArrayList<ItemPictureInfo>()
                try {
                    it.forEach {
                        cache.add(ItemPictureInfo(ItemPicture(image = it, type = 1)))
                    }

                    // Falls back to page 1 when the view model has no current request.
                    view.showImages(cache, viewModelImages.currentRequest?.page ?: 1)
                } catch (e: Throwable) {
                    Tools.logCrash(logTag, "!!ERROR onObserveImageCategoryModel()", e)
                }

            }
        })
        viewModelImages.errors.observe(fragment, Observer {
            // The error is shown only when no load is running; its retry reloads the current
            // request's page, or page 1.
            if (!viewModelImages.isLoading()) {
                view.showError(Res.getString(vom.cleanfm.R.string.message_error_empty_fail)) {
                    loadPage(viewModelImages.currentRequest?.page ?: 1)
                }
            }
        })
        viewModelImages.loading.observe(fragment, Observer { state ->
            state?.let {
                if (!it) {
                    view.clear()
                }
            }
        })
    }


}
