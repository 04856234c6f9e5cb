/*
 * Shows the favorite wallpapers as a three-column grid and loads them page by page through an
 * injected presenter. Pages are requested on first tab show, on pull-to-refresh, when scrolling
 * near the end, and after the detail screen returns result code 2. Page numbers come from the
 * presenter's current image request. The presenter answers through showImages, where page 1
 * replaces the grid and any later page is appended. The shared loading flag keeps scroll-triggered
 * requests from overlapping.
 */
package code.ui.main_section_wallpaper.favorite

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import code.R
import code.data.Image
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.adapters.wallpaper.OnActionListener
import code.di.PresenterComponent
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
class WallpaperFavoriteItemFragment : BaseListFragment<ItemPictureInfo>(), WallpaperFavoriteItemContract.View,
    ITabWallpapers {

    @Inject
    override lateinit var presenter: WallpaperFavoriteItemContract.Presenter

    /**
     * Starts at -1, which getCategoryId treats as "not read from arguments yet".
     */
    private var categoryId: Long? = -1

    private val tag = WallpaperFavoriteItemFragment::class.java.simpleName

    private var actionListener: OnActionListener? = null

    private lateinit var manager: GridLayoutManager

    /**
     * Logged on every read; falls back to 1 while the presenter holds no request.
     */
    private val requestPage: Int
        get() {
            Tools.logE(getLogTag(), "getRequestPage(${presenter.getRequestImages()?.page}) for ${presenter.getRequestImages()?.type}")
            return presenter.getRequestImages()?.page ?: 1
        }

    private lateinit var scrollListener: EndlessRecyclerOnScrollListener

    override fun onTabSelected() {
        Tools.logE(getLogTag(), "onShow(${this.getWallPaperFrom()}) ")
        // isEmpty is false when the adapter is null, so this loads page 1 only once an empty
        // adapter exists.
        if (isEmpty())
            loadWallpapersByPage(1)
    }

    override fun getLogTag(): String {
        return this.tag
    }

    companion object {
        /**
         * The listener is stored on the instance only, not in the arguments bundle.
         */
        fun newInstance(categoryId: Long = -1, listener: OnActionListener): WallpaperFavoriteItemFragment {
            val fragment = WallpaperFavoriteItemFragment()
            val bundle = Bundle()
            bundle.putLong("CATEGORY_ID", categoryId)
            fragment.arguments = bundle
            fragment.actionListener = listener
            return fragment
        }
    }

    /**
     * If the stored argument is itself -1, as with the default, the arguments are read again on
     * every call.
     */
    private fun getCategoryId(): Long? {
        if (categoryId == -1L) {
            categoryId = arguments?.getLong("CATEGORY_ID") as Long
        }

        return categoryId
    }

    override fun initData(view: View, bundle: Bundle?) {
        this.view?.findViewById<NoListDataView>(R.id.listNoData)?.canShowLoadingView = true
        super.initData(view, bundle)

        // The cast relies on createLayoutManager returning a GridLayoutManager subclass.
        manager = createLayoutManager() as GridLayoutManager

        val list = this.view?.findViewById<RecyclerView>(R.id.list)

        list?.layoutManager = manager

        list?.setBackgroundColor(Res.getColor(vom.cleanfm.R.color.bg_list_wallpaper))

        scrollListener = object : EndlessRecyclerOnScrollListener(manager) {
            // The index passed in is ignored; the next page is worked out from the presenter's
            // request instead, so page 2 leads to a request for page 3.
            override fun onLoadMore(p: Int) {
                Tools.logE(tag, "onLoadMore(${requestPage + 1})")
                if (!this@WallpaperFavoriteItemFragment.loading)
                    loadWallpapersByPage(requestPage + 1)
            }
        }

        this.view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.setOnRefreshListener {
            Tools.logE(getLogTag(), "setOnRefreshListener")
            // The scroll listener is reset before reloading from page 1.
            this.scrollListener.reset()
            presenter.getRequestImages()?.page = 1
            // requestPage is 1 here whether or not the presenter has a request.
            loadWallpapersByPage(requestPage)
        }

        list?.addOnScrollListener(scrollListener)

        list?.setItemAnimator(DefaultItemAnimator())

        list?.addItemDecoration(FlexibleItemDecoration(activity!!)
                .addItemViewType(vom.cleanfm.R.layout.view_picture_item, resources.getDimensionPixelOffset(vom.cleanfm.R.dimen.wallpaper_offset))
                .withLeftEdge(true)
                .withTopEdge(false)
                .withRightEdge(true)
                .withBottomEdge(true))
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code) {
            // getWallPaperFrom always returns FAVORITE in this class, so only the result code
            // decides. Other result codes for this request are dropped without reaching super.
            if (resultCode == 2 && this.getWallPaperFrom() == IWallPaperItem.From.FAVORITE) {
                loadWallpapersByPage(1)
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getFragment(): Fragment {
        return this
    }

    override fun getWallPaperFrom(): IWallPaperItem.From {
        return IWallPaperItem.From.FAVORITE
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    override fun getFragmentName(): String {
        return Res.getString(vom.cleanfm.R.string.text_tab_favorite)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return SmoothScrollGridLayoutManager(activity, 3)
    }

    override fun onModelChanged(type: Int, model: Any) {
        // 4: open the tapped picture in the detail screen
        if (type == 4) {
            var list: List<Image>? = null
            if (model is ItemPicture) {
                if (this.adapter != null) {
                    list = this.adapter?.getCurrentItems()?.mapNotNull { (it.model as ItemPicture?)?.image }
                }
                // sliceAroundImage gets the images taken from adapter items whose model holds one.
                // When it returns null, the detail screen opens with the tapped image alone.
                val data = DetailImageActivity.sliceAroundImage(list, model.image, presenter.getRequestImages())
                if (data != null)
                    DetailImageActivity.open(this, model.image, ArrayList(data.first), data.second)
                else
                    DetailImageActivity.open(this, model.image)
            }
        }
    }

    override fun getItemId(): Long {
        // Throws if no category id could be resolved.
        return getCategoryId()!!
    }

    override fun showImages(list: ArrayList<ItemPictureInfo>, page: Int) {
        Tools.logE(getLogTag(), "onLoadList(${getWallPaperFrom()}) page = $page \n  ids = ${list.map { (it.model as ItemPicture?)?.image?.imageId }.joinToString()}")
        // Page 1 replaces the grid's items and any other page appends, so refresh and the first
        // load never stack duplicates on old data.
        if (page == 1) showItems(list, list.size) else addItems(list, list.size)
    }

    /**
     * Shows the plain error, then a long Snackbar whose retry action calls the callback. The
     * return inside run leaves this method, so true means the Snackbar was shown and false means
     * there was no view.
     */
    override fun showError(text: String, callback: () -> Unit): Boolean {
        showError(text)
        this.view?.run {
            val snack = Snackbar
                    .make(this, text, Snackbar.LENGTH_LONG).setAction(vom.cleanfm.R.string.btn_retry) { callback.invoke() }
            snack.show()
            return true
        }
        return false
    }

    override fun clear() {
        // Sends an empty message with code 0 to the inherited handler.
        handler.sendEmptyMessage(0)
    }

    override fun isEmpty(): Boolean {
        // A null adapter compares as not equal to 0, so it is not counted as empty.
        return adapter?.itemCount == 0
    }

    private fun loadWallpapersByPage(page: Int) {
        Tools.logE(this.getLogTag(), "loadWallpapersByPage($page)")
        // Posted to the list, so with no view or list nothing runs and the loading flag stays
        // unchanged.
        view?.findViewById<RecyclerView>(R.id.list)?.post {
            if (adapter?.itemCount == 0) {
                // The loading placeholder is shown only for an empty grid, so appending pages
                // keeps the current items visible.
                view!!.findViewById<NoListDataView>(R.id.listNoData).state = ItemListState.LOADING
            }
            Tools.logE(this.getLogTag(), "loadWallpapersByPage(${getWallPaperFrom()}) page = $page")
            // Set before asking the presenter, so onLoadMore skips further requests until the flag
            // is cleared.
            loading = true
            presenter.loadPage(page)
        }
    }

}
