/*
 * Drives a wallpaper list tab from an ImageViewModel obtained through the view's fragment. On
 * attach it builds the view model and, if the view reports loading, starts a first-page request.
 * On resume it subscribes to the images, errors and loading LiveData, and on stop it removes those
 * observers again. Image lists are wrapped into ItemPictureInfo items and handed to the view with
 * the current page, and errors show a retry message that reloads that page. onViewAttached must
 * run with a fragment present before any other call, because viewModelImages is lateinit.
 */
package code.ui.main_section_wallpaper.new_wallpapers

import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders

import code.data.Image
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

class WallpaperNewItemPresenter (private val api: Api) : BasePresenter<WallpaperNewItemContract.View>(), WallpaperNewItemContract.Presenter {

    private lateinit var viewModelImages: ImageViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private val logTag: String = WallpaperNewItemPresenter::class.java.simpleName
    override fun getLogTag(): String = logTag
    private var disposables: CompositeDisposable = CompositeDisposable()

    override fun onViewAttached() {
        Tools.logE(logTag,"onCreate(" + (view as ITabWallpapers).wallPaperFrom+")")

        view.fragment?.let {
            // The view model is scoped to the fragment, so it outlives configuration changes and
            // is shared with anything else asking that fragment's provider.
            viewModelImages = ViewModelProviders.of(it, viewModelFactory).get(ImageViewModel::class.java)
            // The first page is requested only while the view is in its loading state.
            if(view.isLoading) viewModelImages.startRequest(RequestImages((view as ITabWallpapers).wallPaperFrom, view.categoryId, page = 1))
        }
    }

    override fun resume() {
        super.resume()
        observeModels()
    }

    override fun stop() {
        Tools.logE(logTag,"onStop(" + (view as ITabWallpapers).wallPaperFrom+")")
        disposables.clear()
        view.fragment?.let {
            // Removing the observers here matters because observeModels runs on every resume, and
            // without this each resume would stack another observer and deliver duplicate
            // callbacks.
            viewModelImages.images?.removeObservers(it as LifecycleOwner)
            viewModelImages.errors.removeObservers(it as LifecycleOwner)
            viewModelImages.loading.removeObservers(it as LifecycleOwner)
        }
        super.stop()
    }

    @SuppressLint("CheckResult")
    override fun loadPage(page: Int) {
        viewModelImages.loadRequest(RequestImages((view as ITabWallpapers).wallPaperFrom, view.categoryId, page = page))
    }

    override fun refresh() {
        view.fragment?.let {
            viewModelImages.resetState()
        }
    }

    private fun observeModels() {
        view.fragment?.let {
            viewModelImages.images?.observe(it as LifecycleOwner, Observer { images ->
                if(images!=null) {
                    val listImageInfo = arrayListOf<ItemPictureInfo>()
                    try {
                        images.forEach { image ->
                            listImageInfo.add(ItemPictureInfo(ItemPicture(image = image)))
                        }
                        // The page falls back to 1 when the view model has no current request.
                        view.showItems(listImageInfo, viewModelImages.currentRequest?.page?:1)
                    } catch (e: Throwable) {
                        Tools.logCrash(logTag, "!!ERROR onObserveImageCategoryModel()",e)
                    }
                }
            })
            // Errors that arrive while a load is still running are ignored, and retry reloads the
            // current page or page 1.
            viewModelImages.errors.observe(it as LifecycleOwner, Observer { throwable ->
                if(throwable!=null && !viewModelImages.isLoading) {
                    view.showMessage(Res.getString(R.string.message_error_empty_fail)) {
                        loadPage(viewModelImages.currentRequest?.page ?: 1)
                    }
                }
            })
            // A false loading value marks a finished load, which is when the view refreshes its
            // items.
            viewModelImages.loading.observe(it, Observer { isLoading ->
                if(isLoading!=null && !isLoading){
                    view.refreshItems()
                }
            })
        }

    }

    /**
     * May return null before any request has been made.
     */
    override fun getRequest(): RequestImages?{
        return viewModelImages.currentRequest
    }
}
