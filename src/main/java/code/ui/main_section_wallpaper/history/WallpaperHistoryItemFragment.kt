/*
 * Shows a paged list of ItemHistoryInfo rows as one wallpaper tab, with HISTORY as its source. The
 * presenter is injected, then attached in onBindViews. Pages are requested through requestPage,
 * which posts to the RecyclerView, shows a loading state on an empty list and calls
 * presenter.loadPage. Results come back through showItems. Endless scrolling, swipe-to-refresh and
 * tab selection all feed page requests. Views are looked up through a per-view cache that is
 * emptied in onDestroyView.
 */
package code.ui.main_section_wallpaper.history

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import code.R
import code.data.Image
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.ItemHistory
import code.data.adapters.wallpaper.ItemHistoryInfo
import code.data.adapters.wallpaper.OnActionListener
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.ui.base.PresenterFragment
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity
import code.ui.widget.EndlessRecyclerOnScrollListener
import code.ui.widget.NoListDataView
import code.utils.Res
import code.utils.interfaces.ITabWallpapers
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools

import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

@SuppressLint("ValidFragment")
class WallpaperHistoryItemFragment : BaseListFragment<ItemHistoryInfo>(), WallpaperHistoryItemContract.View, ITabWallpapers {

    override lateinit var presenter: WallpaperHistoryItemContract.Presenter
    private lateinit var scrollListener: EndlessRecyclerOnScrollListener
    private lateinit var manager: LinearLayoutManager
    /**
     * A plain field that is not stored in the arguments bundle, so it is set only when the
     * fragment is built through newInstance.
     */
    private var actionListener: OnActionListener? = null
    private val tag = WallpaperHistoryItemFragment::class.java.simpleName

    private val logTag: String = tag
    override fun getLogTag(): String = tag


    companion object {
        fun newInstance(listener: OnActionListener): WallpaperHistoryItemFragment {
            val fr = WallpaperHistoryItemFragment()
            fr.arguments = Bundle()
            fr.actionListener = listener
            return fr
        }
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    override fun getFragment(): PresenterFragment = this

    override fun getFragmentName(): String = Res.getString(vom.cleanfm.R.string.text_tab_history)

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return SmoothScrollLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }
    override fun onTabSelected() {
        // Tab selection can arrive before injection, so nothing is requested until presenter
        // exists.
        if (::presenter.isInitialized) {
            if (isListEmpty) {
                requestPage(1)
            } else {
                if (::scrollListener.isInitialized) scrollListener.reset()
                requestPage(1)
            }
        }
    }


    val isListEmpty: Boolean
        get() {
            // A null adapter gives false here, because null == 0 is false, so the list counts as
            // empty only when an adapter exists with 0 items.
            return adapter?.itemCount == 0
        }


    override fun onModelChanged(position: Int, model: Any) {
        // position is used as an action code: 1 hands the image to the presenter, and 4 opens the
        // full-image screen.
        when (position) {
            (1)
            -> {
                val m = model as? ItemHistory
                val size = m?.image?.size


                if (m != null) {
                    presenter.openImage(m.image)
                }

            }

        /*OPEN FULL IMAGE*/
            4 -> {
                val m = model as? ItemHistory
                if (m != null) {
                    // Collects the images of all current rows, dropping models that are not
                    // ItemHistory and rows without an image.
                    val items = adapter?.getCurrentItems()?.map { it.model }?.map { (it as? ItemHistory)?.image }?.filterNotNull()
                    // When slicing yields a pair, its list (copied into an ArrayList) and its
                    // second value go to the detail screen; when it yields null, only the tapped
                    // image is opened.
                    val sliced = DetailImageActivity.sliceAroundImage(items, m.image, presenter.request)
                    if (sliced != null) {
                        DetailImageActivity.open(this@WallpaperHistoryItemFragment, m.image, java.util.ArrayList<Image>(sliced.first), sliced.second)
                    } else {
                        DetailImageActivity.open(this@WallpaperHistoryItemFragment, m.image)
                    }
                }

            }
        }

    }

    override fun getWallPaperFrom(): IWallPaperItem.From = IWallPaperItem.From.HISTORY

    override fun showItems(list: MutableList<ItemHistoryInfo>, page: Int) {
        // the first page replaces the list, later pages are appended
        if (page == 1) {
            super.showItems(list.toMutableList(), list.size)
        } else {
            addItems(list.toMutableList(), list.size)
        }
    }


    override fun initData(view: View, bundle: Bundle?) {
        (findViewCached(R.id.listNoData) as? NoListDataView)?.canShowLoadingView = true

        super.initData(view, bundle)
        // The cast relies on createLayoutManager returning a LinearLayoutManager subtype;
        // overriding it with another manager type would throw ClassCastException.
        manager = createLayoutManager() as LinearLayoutManager
        (findViewCached(R.id.list) as? RecyclerView)?.layoutManager = manager

        (findViewCached(R.id.list) as? RecyclerView)?.setBackgroundColor(Res.getColor(vom.cleanfm.R.color.bg_list_wallpaper))

        // Page numbers produced by the scroll listener go through requestPage, so an empty list
        // still shows the loading state first.
        scrollListener = object : EndlessRecyclerOnScrollListener(manager) {

            override fun onLoadMore(page: Int) {
                Tools.logE(tag, "onLoadMore")
                requestPage(page)
            }


        }

        (findViewCached(R.id.swipe) as? SwipeRefreshLayout)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh resets the scroll listener and then calls the presenter directly with
                // page 1, bypassing requestPage and its loading-state step.
                scrollListener.reset()
                presenter.loadPage(1)
            }
        })

        (findViewCached(R.id.list) as? RecyclerView)?.addOnScrollListener(scrollListener)
        (findViewCached(R.id.list) as? RecyclerView)?.itemAnimator = DefaultItemAnimator()


        // The decoration is added only while a context exists, and it adds bottom-edge spacing
        // only for view_history_item rows.
        context?.apply {
            (findViewCached(R.id.list) as? RecyclerView)
                ?.addItemDecoration(FlexibleItemDecoration(this)
                    .addItemViewType(vom.cleanfm.R.layout.view_history_item, 0)
                    .withLeftEdge(false)
                    .withTopEdge(false)
                    .withRightEdge(false)
                    .withBottomEdge(true)
                )
        }
    }


    override fun requestPermission(text: String, callback: () -> Unit): Boolean {
        if (view != null) {
            // view is checked just above; the result is true when the snackbar was shown and false
            // when the fragment has no view, in which case the callback is never offered.
            Snackbar.make(view!!, text, Snackbar.LENGTH_LONG)
                .setAction(vom.cleanfm.R.string.btn_retry) { callback() }.show()
            return true
        }
        return false
    }

    private fun requestPage(page: Int) {
        (findViewCached(R.id.list) as? RecyclerView)?.post(object : Runnable {
            override fun run() {
                if (adapter?.itemCount == 0) {
                    (findViewCached(R.id.listNoData) as NoListDataView).state = ItemListState.LOADING
                }
                presenter.loadPage(page)
            }
        })
    }

    override fun showEmptyState() {
        // Sends an empty message with what = 0 to the handler.
        handler.sendEmptyMessage(0)
    }


    /**
     * Maps view id to view for the current view hierarchy; a lookup that found nothing stores
     * null, and since get then returns null, such ids are searched again on every call.
     */
    private var viewCache: HashMap<Int, View?>? = null


    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache?.get(id)
        if (view == null) {
            // Returns null without caching when the fragment has no view yet or any longer.
            view = (this.view ?: return null).findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied so a recreated view hierarchy is never served views from the destroyed one.
        clearViewCache()
    }

}
