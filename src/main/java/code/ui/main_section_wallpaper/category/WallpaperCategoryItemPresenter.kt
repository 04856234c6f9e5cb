/*
 * Presenter that fills a category screen from an ImageCategoryViewModel scoped to the view's
 * activity. When the view attaches, it gets the view model through the injected factory and
 * registers two observers on that activity. Category lists are wrapped as picture items and shown,
 * and errors raise a confirmation that leads to showMessage with the current page.
 * attach(activity) removes both observers again, and stop clears the disposable container.
 */
package code.ui.main_section_wallpaper.category

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.database.category.ImageCategoryViewModel
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.tools.Tools

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import vom.cleanfm.R

class WallpaperCategoryItemPresenter(
    private val api: Api
) : BasePresenter<WallpaperCategoryItemContract.View>(), WallpaperCategoryItemContract.Presenter {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val tag: String = WallpaperCategoryItemPresenter::class.java.simpleName
    override fun getLogTag(): String = tag

    private val compositeDisposable = CompositeDisposable()

    private lateinit var viewModelImageCategory: ImageCategoryViewModel


    /**
     * The factory must already be injected here; without an activity the view model stays
     * uninitialized and nothing is observed.
     */
    override fun onViewAttached() {
        view?.activity?.let { activity ->
            viewModelImageCategory = ViewModelProviders.of(activity, viewModelFactory)[ImageCategoryViewModel::class.java]
            observeCategories()
        }
    }

    override fun stop() {
        compositeDisposable.clear()
        super.stop()
    }

    // Stops observing the category list and errors for the given activity
    override fun attach(activity: FragmentActivity?) {
        // If this runs before onViewAttached has set the view model, the lateinit access throws;
        // the error is caught and logged instead of propagating.
        activity?.let {
            try {
                viewModelImageCategory.categoriesData?.removeObservers(activity)
                viewModelImageCategory.errorData.removeObservers(activity)
            } catch (e: Throwable) {
                Tools.logE(getLogTag(), "!!ERROR removeObservers()", e)
            }
        }
    }

    private fun observeCategories() {
        view?.activity?.let { activity ->
            viewModelImageCategory.categoriesData?.observe(activity, Observer { list ->
                if (list != null) {
                    val items = ArrayList<ItemPictureInfo>()
                    try {
                        for (category in list) {
                            // Each category becomes a picture item of type 0, and the source order
                            // is kept.
                            val item = ItemPicture(category, type = 0)
                            items.add(ItemPictureInfo(item))
                        }
                        view?.showCategories(items)
                    } catch (e: Throwable) {
                        // Failures while building or showing the list are only logged, and the
                        // observer stays registered.
                        Tools.logCrash(getLogTag(), "!!ERROR onObserveImageCategoryModel()", e)
                    }
                }
            })

            viewModelImageCategory.errorData.observe(activity, Observer {
                // Errors that arrive while the view model reports loading are ignored.
                if (!viewModelImageCategory.isLoading) {
                    val messageFail = activity.getString(R.string.message_error_empty_fail)
                    view?.showConfirmation(messageFail) {
                        view?.showMessage(viewModelImageCategory.page)
                    }
                }
            })
        }
    }

}
