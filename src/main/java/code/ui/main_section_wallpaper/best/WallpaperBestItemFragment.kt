/*
 * Shows a paged three-column grid of wallpaper pictures for one category and opens a detail screen
 * when a picture is tapped. Pages come from the injected presenter: tab selection, pull-to-refresh
 * and scrolling near the end all call loadPage, while reselecting the tab calls presenter.refresh
 * instead. loadPage posts to the list, checks the page against the presenter's pageCount, marks
 * loading and shows an indefinite loading snackbar. The presenter answers through showImages,
 * which replaces or appends items and releases the scroll listener, or through showConfirmation or
 * hideProgress. The snackbar field is shared state, dismissed on resume, stop, refresh and tab
 * changes.
 */
package code.ui.main_section_wallpaper.best

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import code.R
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.adapters.wallpaper.OnActionListener
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.BaseListFragment
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity
import code.ui.widget.EndlessRecyclerOnScrollListener
import code.ui.widget.NoListDataView
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.interfaces.ITabWallpapers
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools

import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager

import javax.inject.Inject

@SuppressLint("ValidFragment")
/**
 * Фрагмент просмотра обоев
 */
class WallpaperBestItemFragment :
    BaseListFragment<ItemPictureInfo>(),
    WallpaperBestItemContract.View, ITabWallpapers {
    @Inject
    override lateinit var presenter: WallpaperBestItemContract.Presenter

    private val tag = javaClass.simpleName
    /**
     * -1 marks a value not yet read: the first access copies the CATEGORY_ID argument, and if that
     * argument is itself -1 it is simply read again each time.
     */
    private var categoryId: Long? = -1L
        get() {
            if (field == -1L) field = arguments?.getLong(CATEGORY_ID) as Long
            return field
        }
    /**
     * Kept so an earlier snackbar can be dismissed before a new one is shown and when the fragment
     * stops.
     */
    private var snackbar: Snackbar? = null
    private lateinit var manager: GridLayoutManager
    /**
     * Assigned in initData, so anything using it before initData runs fails as uninitialized.
     */
    private lateinit var scrollListener: EndlessRecyclerOnScrollListener

    /**
     * Set only by newInstance, so it is null for an instance made any other way, and
     * showConfirmation then skips onAction.
     */
    private var actionListener: OnActionListener? = null

    /**
     * Переопределяем метод инициализации
     */
    override fun initData(view: View, bundle: Bundle?) {
        view.findViewById<NoListDataView>(R.id.listNoData)?.canShowLoadingView = true
        super.initData(view, bundle)
        // The cast holds because createLayoutManager builds a SmoothScrollGridLayoutManager, which
        // is a GridLayoutManager and so also the LinearLayoutManager the scroll listener needs.
        manager = createLayoutManager() as GridLayoutManager
        view.findViewById<RecyclerView>(R.id.list)?.layoutManager = manager

        view.findViewById<RecyclerView>(R.id.list)?.setBackgroundColor(
            Res.getColor(vom.cleanfm.R.color.bg_list_wallpaper)
        )

        scrollListener = object :
            EndlessRecyclerOnScrollListener(manager as LinearLayoutManager) {
            // pageEnd is ignored: the next page is the presenter's current page plus one, so a
            // current page of 3 requests page 4.
            override fun onLoadMore(pageEnd: Int) {
                // The fragment's loading flag, set in loadPage, keeps repeated end-of-list
                // callbacks from requesting the same page twice.
                if (!this@WallpaperBestItemFragment.loading) {
                    loadPage(getRequestPage() + 1)
                }
            }
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipe)?.setOnRefreshListener {
            Tools.logE(tag, "setOnRefreshListener")
            dismissSnackbar()
            // Resetting the listener lets end-of-list detection fire again from the top once the
            // list is refilled.
            scrollListener.reset()
            // With the page back at 1, getRequestPage returns 1 and the list is reloaded from the
            // start.
            presenter.requestImages?.page = 1
            loadPage(getRequestPage())
        }
        view.findViewById<RecyclerView>(R.id.list)?.addOnScrollListener(scrollListener)
        view.findViewById<RecyclerView>(R.id.list)?.itemAnimator = DefaultItemAnimator()
        // The offset applies only to view_picture_item views, with spacing on the left, right and
        // bottom edges but not the top.
        view.findViewById<RecyclerView>(R.id.list)?.addItemDecoration(
            FlexibleItemDecoration(activity!!)
                .addItemViewType(vom.cleanfm.R.layout.view_picture_item, resources.getDimensionPixelOffset(vom.cleanfm.R.dimen.wallpaper_offset))
                .withLeftEdge(true)
                .withTopEdge(false)
                .withRightEdge(true)
                .withBottomEdge(true)
        )
    }

    /**
     * Переопределяем для закрытия снекбара
     */
    override fun onResume() {
        dismissSnackbar()
        super.onResume()
    }

    /**
     * Переопределяем для закрытия снекбара
     */
    override fun onStop() {
        Tools.log(tag, "onStop()")
        dismissSnackbar()
        super.onStop()
    }

    /**
     * Метод для внедрения зависимостей
     */
    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    /**
     * Переопределяем метод для обработки результата запуска следующих activity
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code -> {
                when (resultCode) {
                    // Result code 2 from the detail screen reloads from page 1, but only when the
                    // source is FAVORITE.
                    2 ->
                        if (getWallPaperFrom() == IWallPaperItem.From.FAVORITE) {
                            loadPage(1)
                        }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Метод вызывается когда все виджеты созданы
     */
    override fun onBindViews() {
        presenter.attachView(this)
    }

    /**
     * Имя фрагмента
     */
    override fun getFragmentName() = Res.getString((vom.cleanfm.R.string.text_tab_best))

    /**
     * Строим Layout
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager = SmoothScrollGridLayoutManager(activity, 3)

    /**
     * Метод вызывается при отображении фрагмента
     */
    override fun onTabSelected() {
        Tools.logE(tag, "onShow(${getWallPaperFrom()}) ")
        dismissSnackbar()
        // Only an empty list is loaded, so switching back to the tab keeps what was already shown.
        if (isEmpty()) loadPage(1)
    }

    /**
     * Метод вызывается при повторном выборе вкладки
     */
    override fun onTabReselected() {
        presenter.refresh()
        dismissSnackbar()
    }

    /**
     * Обозначим действия с отмеченным элементом
     */
    override fun onModelChanged(type: Int, model: Any) {
        when (type) {
            // нажатие на элемент
            4 -> {
                if (model is ItemPicture) {
                    // Lists the image of every current item, skipping items whose model or image
                    // is null, so the detail screen can page through neighbours.
                    val images = adapter?.getCurrentItems()?.mapNotNull { (it.model as ItemPicture?)?.image }
                    val pair = DetailImageActivity.sliceAroundImage(
                        images,
                        model.image,
                        presenter.requestImages
                    )

                    // When a slice is found, its first part is copied into an ArrayList and passed
                    // with its second part; otherwise only the tapped image is opened.
                    if (pair != null) {
                        DetailImageActivity.open(
                            this,
                            model.image,
                            ArrayList(pair.first),
                            pair.second
                        )
                    } else {
                        DetailImageActivity.open(
                            this,
                            model.image
                        )
                    }
                }
            }
        }
    }

    override fun getFragment(): Fragment = this
    override fun getWallPaperFrom() = IWallPaperItem.From.BEST
    override fun getItemId() = categoryId!!
    override fun showImages(images: ArrayList<ItemPictureInfo>, page: Int) {
        Tools.logE(
            tag,
            "onLoadList(${getWallPaperFrom()}) page = $page"
                + " \n  ids = ${images.map { (it.model as ItemPicture?)?.image?.imageId }.joinToString()}"
        )
        // Page 1 replaces the whole list, as after a refresh; any later page is appended to the
        // items already shown.
        if (page == 1) {
            showItems(images, images.size)
        } else {
            addItems(images, images.size)
        }

        // Clears the listener's own flag so the next scroll to the end can trigger another page.
        scrollListener.loading = false
    }

    /**
     * Shows the text as an error, releases the scroll listener so loading can resume, and hands
     * the text and callback to actionListener.
     */
    override fun showConfirmation(text: String, callback: () -> Unit) {
        dismissSnackbar()
        showError(text)
        scrollListener.loading = false
        actionListener?.onAction(text, callback)
    }

    override fun hideProgress() {
        handler.sendEmptyMessage(0)
        dismissSnackbar()
    }

    /**
     * With no adapter yet, null is not equal to 0, so this returns false and onTabSelected does
     * not load.
     */
    override fun isEmpty() = adapter?.itemCount == 0

    override fun getLogTag() = tag

    /**
     * Функция поиска и отображения следующей порции обоев списка
     * @param pageStart - запрашиваемая страница
     */
    private fun loadPage(pageStart: Int) {
        // The work is posted to the list's queue; if the view or list is gone, or the presenter
        // has no request, nothing is loaded.
        view?.findViewById<RecyclerView>(R.id.list)?.post {
            presenter.requestImages?.let {
                Tools.logE(tag, "${getWallPaperFrom()} page = $pageStart")
                Tools.logE(tag, "${getWallPaperFrom()} pageCount = ${it.pageCount}")
                // Pages past pageCount are ignored: with a pageCount of 5, a request for page 6
                // does nothing, which ends endless scrolling at the last page.
                if (pageStart <= it.pageCount) {
                    // The empty-list view switches to its loading state only for the first fill,
                    // not for later pages.
                    if (adapter?.itemCount == 0) {
                        view?.findViewById<NoListDataView>(R.id.listNoData)?.state = ItemListState.LOADING
                    }
                    Tools.logE(tag, "loadWallpapersByPage(${getWallPaperFrom()}) page = $pageStart")
                    loading = true
                    presenter.loadPage(pageStart)
                    showSnackbar()
                }
            }
        }
    }

    private fun showSnackbar() {
        // Dismissing first means a new snackbar replaces the old one instead of stacking.
        dismissSnackbar()
        view?.let {
            snackbar = Snackbar.make(it, getString(vom.cleanfm.R.string.loading), Snackbar.LENGTH_INDEFINITE)
            snackbar?.show()
        }
    }

    private fun dismissSnackbar() {
        snackbar?.dismiss()
    }

    private fun getRequestPage() : Int {
        Tools.logE(tag, "getRequestPage(${presenter.requestImages?.page}) for ${presenter.requestImages?.type}")

        // Falls back to page 1 when the presenter has no request.
        return presenter.requestImages?.page ?: 1
    }

    companion object {
        const val CATEGORY_ID = "CATEGORY_ID"
        /**
         * The category goes into the arguments bundle, which Android restores when the fragment is
         * recreated; the listener is kept only in a field.
         */
        fun newInstance(
            categoryId: Long = -1L,
            actionListener: OnActionListener
        ): WallpaperBestItemFragment {
            val fragmentFirst = WallpaperBestItemFragment()
            val args = Bundle()
            args.putLong(CATEGORY_ID, categoryId)
            fragmentFirst.arguments = args
            fragmentFirst.actionListener = actionListener
            return fragmentFirst
        }
    }

}
