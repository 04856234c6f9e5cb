/*
 * Shows a three-column grid of random wallpapers and pages through them with an injected
 * presenter. initData wires the list, an endless-scroll listener and swipe-to-refresh, and every
 * load goes through loadPage. loadPage checks the page against presenter.request.pageCount, asks
 * the presenter to load it and shows an indefinite loading snackbar. The presenter replies with
 * showItems or showMessage, and both clear the scroll listener's loading flag. A model change with
 * amount 4 opens the detail activity for an image, together with the images around it.
 */
package code.ui.main_section_wallpaper.random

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
class WallpaperRandomItemFragment : BaseListFragment<ItemPictureInfo>(),
        WallpaperRandomItemContract.View, ITabWallpapers {

    override fun getFragmentName(): String
        = Res.getString(vom.cleanfm.R.string.text_tab_random)

    /**
     * Always RANDOM here, so the FAVORITE check in onActivityResult compares against this fixed
     * value.
     */
    private val wallPaperFrom: IWallPaperItem.From = IWallPaperItem.From.RANDOM
    override fun getWallPaperFrom(): IWallPaperItem.From = wallPaperFrom

    override fun getFragment(): Fragment
        = this

    /**
     * The simple class name, used as the log tag for every Tools log call in this class.
     */
    private val tag = WallpaperRandomItemFragment::class.java.simpleName

    private val logTag: String = tag
    override fun getLogTag(): String = tag

    /**
     * Filled by injectPresenter through the component, so it must run before any method here uses
     * presenter.
     */
    @Inject
    override lateinit var presenter: WallpaperRandomItemContract.Presenter

    /**
     * -1 means the arguments have not been read yet.
     */
    private var mCategoryId: Long? = -1L

    /**
     * Reads CATEGORY_ID from the arguments lazily. An id actually stored as -1, the newInstance
     * default, still looks unread, so it is read again on every call.
     */
    override fun getCategoryId(): Long
        {
            if (mCategoryId == -1L) mCategoryId = arguments?.getLong("CATEGORY_ID") as Long
            return mCategoryId!!
        }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    // Scroll listener to have a load more
    private lateinit var scrollListener: EndlessRecyclerOnScrollListener

    private lateinit var manager: GridLayoutManager

    private var snackbar: Snackbar? = null

    private var actionListener: OnActionListener? = null

    override fun initData(view: View, savedInstanceState: Bundle?) {
        (findViewCached(R.id.listNoData) as? NoListDataView)?.canShowLoadingView = true
        super.initData(view, savedInstanceState)

        // The cast holds because createLayoutManager returns SmoothScrollGridLayoutManager, a grid
        // manager. The same instance feeds the endless-scroll listener.
        manager = createLayoutManager() as GridLayoutManager
        (findViewCached(R.id.list) as? RecyclerView)?.layoutManager = manager
        (findViewCached(R.id.list) as? RecyclerView)?.setBackgroundColor(Res.getColor(vom.cleanfm.R.color.bg_list_wallpaper))
        scrollListener = object : EndlessRecyclerOnScrollListener(manager) {
            override fun onLoadMore(currentPage: Int) {
                // The currentPage argument is ignored and the next page comes from the presenter's
                // request instead. For example, request.page 2 loads page 3. Nothing loads while
                // the fragment's loading flag is set.
                if (!this@WallpaperRandomItemFragment.loading) loadPage(computeRequestPage() + 1)
            }
        }
        (findViewCached(R.id.swipe) as? SwipeRefreshLayout)
                ?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    // Resets the scroll listener and request.page to 1 before loading, so
                    // computeRequestPage returns 1 and the list reloads from the start.
                    override fun onRefresh()
                    {
                        Tools.logE(logTag, "setOnRefreshListener")
                        hideSnackbar()
                        scrollListener.reset()
                        presenter.request?.page = 1;
                        loadPage(computeRequestPage());
                    }
                })
        (findViewCached(R.id.list) as? RecyclerView)?.addOnScrollListener(scrollListener)
        (findViewCached(R.id.list) as? RecyclerView)?.setItemAnimator(DefaultItemAnimator())
        (findViewCached(R.id.list) as? RecyclerView)?.addItemDecoration(FlexibleItemDecoration(activity!!)
                .addItemViewType(vom.cleanfm.R.layout.view_picture_item,
                        resources.getDimensionPixelOffset(vom.cleanfm.R.dimen.wallpaper_offset))
                .withLeftEdge(true)
                .withTopEdge(false)
                .withRightEdge(true)
                .withBottomEdge(true))
    }

    override fun onResume() {
        // Clears any loading snackbar left from before the fragment was paused.
        hideSnackbar()
        super.onResume()
    }

    override fun onStop() {
        Tools.log(logTag, "onStop()")
        hideSnackbar()
        super.onStop()
    }

    /**
     * Results from the detail activity stop here and never reach super. A reload of page 1 happens
     * only for resultCode 2 when the source is FAVORITE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code) // if result from detail activity
        {
            if (resultCode == 2 && wallPaperFrom == IWallPaperItem.From.FAVORITE) {
                loadPage(1)
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Hands this view to the presenter so its callbacks reach showItems, showMessage and
     * refreshItems.
     */
    override fun onBindViews() {
        presenter.attachView(this)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // Three columns per row.
        return SmoothScrollGridLayoutManager(activity, 3)
    }

    override fun onTabSelected() {
        Tools.logE(logTag, "onShow($wallPaperFrom) ")
        hideSnackbar()
        // isLoading is true only while the adapter exists and is empty, so selecting the tab
        // fetches page 1 just when nothing is shown yet.
        if (isLoading()) loadPage(1)
    }

    override fun onTabReselected() {
        presenter.refresh()
        hideSnackbar()
    }

    /**
     * Only amount 4 is handled; any other amount does nothing.
     */
    override fun onModelChanged(amount: Int, model: Any) {
        when (amount) {
            4 -> {
                val imageDownloaded = (model as? ItemPicture)?.image
                if (imageDownloaded != null) {
                    // Collects the images of all current adapter items so the detail screen can
                    // receive a slice around the chosen image.
                    val items = adapter?.getCurrentItems()?.mapNotNull { (it.model as ItemPicture?)?.image }
                    // If sliceAroundImage returns null, the detail screen opens with the single
                    // image only.
                    val pair = DetailImageActivity.sliceAroundImage(items, imageDownloaded, presenter.request)
                    if (pair != null) {
                        DetailImageActivity.open(this, imageDownloaded, ArrayList(pair.first), pair.second);
                    } else {
                        DetailImageActivity.open(this, imageDownloaded);
                    }
                }
            }

        }
    }

    override fun showItems(list: ArrayList<ItemPictureInfo>, page: Int) {
        Tools.logE(
                logTag,
                "onLoadList($wallPaperFrom) " +
                        "page = $page " +
                        "\n  ids = ${list.map{ (it.model as ItemPicture?)?.image?.imageId }.joinToString()}"
        )
        // Page 1 replaces the list through the base implementation, and later pages are appended.
        // The listener's loading flag is cleared afterwards so scrolling can trigger the next
        // page.
        if (page == 1) super.showItems(list, list.size) else addItems(list, list.size);
        scrollListener.loading = false;
    }

    /**
     * Shows the error and unblocks endless scrolling. The action listener is told only if one was
     * passed to newInstance.
     */
    override fun showMessage(text: String, callback: () -> Unit) {
        hideSnackbar()
        showError(text)
        scrollListener.loading = false;
        actionListener?.onAction(text, callback)
    }

    override fun refreshItems() {
        // Message 0 goes to the base class handler, and the snackbar is dismissed.
        handler.sendEmptyMessage(0)
        hideSnackbar()
    }

    /**
     * A null adapter gives null, which is not equal to 0, so this returns false.
     */
    override fun isLoading(): Boolean {
        return adapter?.itemCount == 0
    }

    private fun loadPage(page: Int) {
        // Posting defers the load to the list view's message queue. If the view is gone,
        // findViewCached returns null and nothing is posted.
        findViewCached(R.id.list)?.post(object : Runnable {
            override fun run()
            {
                val images = presenter.request
                if (images != null) {
                    Tools.logE(logTag, "$wallPaperFrom page = $page")
                    Tools.logE(logTag, "$wallPaperFrom pageCount = ${images.pageCount}")
                    // Pages past pageCount are dropped silently. For example, with pageCount 5, a
                    // request for page 6 does nothing. An empty list first shows the LOADING
                    // state.
                    if (page <= images.pageCount) {
                        if (adapter?.itemCount == 0) (findViewCached(R.id.listNoData) as NoListDataView).state = ItemListState.LOADING
                        Tools.logE(logTag, "loadWallpapersByPage($wallPaperFrom) page = $page")
                        loading = true
                        presenter.loadPage(page)
                        showFragmentLoading()
                    }
                }
            }
        })
    }

    /**
     * Dismisses any existing snackbar first so only one is visible. It does nothing when the
     * fragment has no view.
     */
    private fun showFragmentLoading() {
        hideSnackbar()
        view?.let {
            snackbar = Snackbar.make(it, getString(vom.cleanfm.R.string.loading), Snackbar.LENGTH_INDEFINITE)
            snackbar?.show()
        }
    }

    override fun hideSnackbar() {
        snackbar?.dismiss()
    }

    /**
     * Despite the name, nothing is cached: it runs findViewById on each call and returns null when
     * no view exists.
     */
    private fun findViewCached(id: Int): View? = view?.findViewById(id)

    /**
     * Falls back to 1 when the request or its page is null.
     */
    private fun computeRequestPage(): Int {
        Tools.logE(logTag, "getRequestPage(${presenter.request?.page}) for ${presenter.request?.type}")
        return presenter.request?.page ?: 1;
    }

    companion object {
        /**
         * The category id goes into the arguments, but the listener is kept only in a field. A
         * fragment the system recreates from its arguments therefore has no actionListener.
         */
        fun newInstance(categoryId: Long = -1L, listener: OnActionListener): WallpaperRandomItemFragment {

            val args = Bundle()
            args.putLong("CATEGORY_ID", categoryId);
            val fragment = WallpaperRandomItemFragment()
            fragment.arguments = args
            fragment.actionListener = listener
            return fragment
        }
    }
}
