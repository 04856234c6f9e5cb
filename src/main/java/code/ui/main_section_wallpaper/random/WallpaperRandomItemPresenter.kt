/*
 * Presenter for one wallpaper tab: it loads pages of images through a shared ImageViewModel and
 * hands them to the view as list items. onViewAttached gets the ViewModel from the view's fragment
 * and, while the view reports isLoading, asks for page 1 with randomize(). resume registers
 * observers on the ViewModel's images, errors and loading data, and stop removes them, so the two
 * must stay paired. Later pages reuse the random value of the current request.
 */
package code.ui.main_section_wallpaper.random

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
import code.utils.interfaces.ITabWallpapers
import code.utils.tools.Tools
import io.reactivex.disposables.CompositeDisposable
import vom.cleanfm.R

class WallpaperRandomItemPresenter(private val api: Api) : BasePresenter<WallpaperRandomItemContract.View>(),
        WallpaperRandomItemContract.Presenter {

    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Assigned only in onViewAttached, and only when the view has a fragment; loadPage, stop,
     * observeModels and getRequest read it without a check, so they throw if that never happened.
     */
    private lateinit var viewModelImages : ImageViewModel
    private val TAG = WallpaperRandomItemPresenter::class.java.simpleName
    override fun getLogTag(): String = TAG
    private val disposables = CompositeDisposable()

    override fun onViewAttached() {
        // The cast requires the attached view to implement ITabWallpapers; otherwise it throws.
        Tools.logE(TAG, "onCreate(${(view as ITabWallpapers).wallPaperFrom})")
        // init ViewModel
        view?.fragment?.let {
            viewModelImages = ViewModelProviders.of(it, viewModelFactory).get(ImageViewModel::class.java)
            // собственно запрос на сервер
            view?.let { view ->
                if (view.isLoading) {
                    // The first page always calls randomize(), so each fresh load of the tab
                    // starts from a new random value.
                    val request = RequestImages((view as ITabWallpapers).wallPaperFrom, view.categoryId, page = 1)
                    request.randomize()
                    viewModelImages.loadImages2(request)
                }
            }
        }
    }

    override fun resume() {
        super.resume()
        // наблюдаелки ViewModel
        observeModels()
    }

    override fun stop() {
        Tools.logE(TAG, "onStop(${(view as ITabWallpapers).wallPaperFrom})")
        disposables.clear()
        // очистка у наблюдателей
        view?.fragment?.let {
            it as LifecycleOwner
            viewModelImages.images?.removeObservers(it)
            viewModelImages.errors.removeObservers(it)
            viewModelImages.loading.removeObservers(it)
        }
        super.stop()
    }

    @SuppressLint("CheckResult")
    override fun loadPage(page: Int) {
        val request = RequestImages((view as ITabWallpapers).wallPaperFrom, view.categoryId, page = page)
        if (page == 1) request.randomize()
        else {
            // Pages after the first copy random from the ViewModel's current request, so paging
            // continues the same sequence. For example, loading page 3 after page 2 used random r
            // sends page 3 with random r. With no current request it falls back to 1.
            val newRandom = viewModelImages.currentRequest?.random ?: 1
            request.random = newRandom
        }
        // собственно запрос на сервер
        viewModelImages.loadRequest(request)
    }

    override fun refresh() {
        if (view?.fragment == null) return
        // Returns early when there is no fragment, since viewModelImages may not be set yet.
        viewModelImages.resetState()
    }

    private fun observeModels() {
        view?.fragment?.let {
            it as LifecycleOwner
            viewModelImages.images?.observe(it, Observer { data ->
                data?.let {
                    val items = ArrayList<ItemPictureInfo>()
                    try {
                        for (imData in data) items.add(ItemPictureInfo(ItemPicture(image = imData)))

                        // The page comes from the ViewModel's current request and defaults to 1,
                        // so the view can tell a first page from an appended one.
                        view?.showItems(items, viewModelImages.currentRequest?.page ?: 1)
                    } catch (e: Throwable) {
                        Tools.logCrash(TAG, "!!ERROR onObserveImageCategoryModel()", e)
                    }
                }
            })

            viewModelImages.errors.observe(it, Observer {
                it?.let {
                    // An error shows a message only after loading ends; its action retries the
                    // current request's page, or page 1.
                    if (!viewModelImages.isLoading)
                        view?.showMessage(Res.getString(R.string.message_error_empty_fail)) {
                            loadPage(viewModelImages.currentRequest?.page ?: 1)
                        }
                }
            })

            viewModelImages.loading.observe(it, Observer {
                it?.let {
                    // Only the false value, loading finished, triggers refreshItems; true is
                    // ignored.
                    if (!it) {
                        view?.refreshItems()
                    }
                }
            })
        }
    }

    override fun getRequest(): RequestImages? {
        return viewModelImages.currentRequest
    }
}
