/*
 * Shows wallpaper categories as a three-column grid and hands paging to a CategoriesLoader
 * supplied at creation. Scrolling near the end and pulling to refresh both go through showMessage,
 * which asks the loader for a page. A refresh first resets the endless-scroll listener and then
 * asks for page 1. Loaded categories come back through showCategories into the base list, and taps
 * reported through onModelChanged open the detail screen for that category.
 */
package code.ui.main_section_wallpaper.category

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.view.View
import code.R
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.adapters.wallpaper.OnActionListener
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.ui.main.MainActivity
import code.ui.main_section_wallpaper.category_detail.DetailCategoryActivity
import code.ui.widget.EndlessRecyclerOnScrollListener
import code.ui.widget.NoListDataView
import code.utils.Res
import code.utils.interfaces.ITabWallpapers
import code.utils.tools.Tools
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import javax.inject.Inject

@SuppressLint("ValidFragment")
class WallpaperCategoryItemFragment : BaseListFragment<ItemPictureInfo>(), WallpaperCategoryItemContract.View,
        ITabWallpapers {

    private val tag = WallpaperCategoryItemFragment::class.java.simpleName

    @Inject
    override lateinit var presenter: WallpaperCategoryItemContract.Presenter

    private lateinit var scrollListener: EndlessRecyclerOnScrollListener
    private lateinit var manager: SmoothScrollGridLayoutManager
    /**
     * Set only by newInstance and kept in fields rather than in the arguments bundle; while
     * categoriesLoader is null, paging requests do nothing.
     */
    private var actionListener: OnActionListener? = null
    private var categoriesLoader: CategoriesLoader? = null

    override fun onTabReselected() {
        // The qualified super call selects the ITabWallpapers implementation of this member.
        super<ITabWallpapers>.onTabReselected()
    }

    private val logTag: String = tag
    override fun getLogTag(): String = tag

    override fun initData(view: View, savedInstanceState: Bundle?) {
        // This is enabled before the base class sets up the list views.
        view.findViewById<NoListDataView>(R.id.listNoData)?.canShowLoadingView = true
        super.initData(view, savedInstanceState)
        // The cast holds because createLayoutManager below returns a
        // SmoothScrollGridLayoutManager; if that override changes, this line fails.
        manager = createLayoutManager() as SmoothScrollGridLayoutManager
        view.findViewById<RecyclerView>(R.id.list)?.layoutManager = manager
        view.findViewById<RecyclerView>(R.id.list)?.setBackgroundColor(Res.getColor(vom.cleanfm.R.color.bg_list_wallpaper))
        scrollListener = object : EndlessRecyclerOnScrollListener(manager) {
            override fun onLoadMore(page: Int) {
                Tools.logE(tag, "onLoadMore")
                showMessage(page)
            }
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipe)?.setOnRefreshListener {
            Tools.logE(logTag, "setOnRefreshListener")
            // The listener's paging state is reset before page 1 is requested, so endless
            // scrolling starts again from the first page.
            scrollListener.reset()
            showMessage(1)
        }
        view.findViewById<RecyclerView>(R.id.list)?.addOnScrollListener(scrollListener)
        view.findViewById<RecyclerView>(R.id.list)?.itemAnimator = DefaultItemAnimator()
        // Only views with the picture item layout get the offset, and only on their bottom edge.
        view.findViewById<RecyclerView>(R.id.list)?.addItemDecoration(FlexibleItemDecoration(activity as MainActivity)
                .addItemViewType(vom.cleanfm.R.layout.view_picture_item, resources.getDimensionPixelOffset(vom.cleanfm.R.dimen.wallpaper_offset))
                .withLeftEdge(false).withTopEdge(false).withRightEdge(false)
                .withBottomEdge(true))
    }

    override fun onDestroy() {
        try {
            // The presenter may never have been injected. Any exception is swallowed so that
            // super.onDestroy always runs.
            if (this::presenter.isInitialized) {
                presenter.attach(activity)
            }
        } catch (t: Throwable) {
        }
        super.onDestroy()
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    override fun getFragmentName(): String {
        return Res.getString(vom.cleanfm.R.string.text_tab_category)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return SmoothScrollGridLayoutManager(activity, 3)
    }

    override fun onModelChanged(modelType: Int, data: Any) {
        // Events of type 4 are the only ones handled, and they must carry an ItemPicture.
        if (modelType == 4) {
            val itemModel = data as? ItemPicture ?: return
            // only items of type 0 open the category detail screen
            if (itemModel.type != 0) return
            // A category id of -1 is skipped. Any other id, such as 12, opens
            // DetailCategoryActivity with that id and the category's name.
            if (itemModel.category?.categoryId == -1L) return
            DetailCategoryActivity.open(this, itemModel.category!!.categoryId, itemModel.category.categoryName)
        }
    }

    fun getFragmentActivity(): FragmentActivity? {
        return activity
    }

    override fun getWallPaperFrom(): IWallPaperItem.From {
        return IWallPaperItem.From.CATEGORY
    }

    override fun showCategories(categories: List<ItemPictureInfo>) {
        // The count passed to the base list equals the number of categories given.
        showItems(categories.toMutableList(), categories.size)
    }

    override fun showConfirmation(text: String, callback: () -> Unit): Boolean {
        // Returns true only when the snackbar was shown. Before the fragment has a view, nothing
        // is shown and false is returned.
        if (view != null) {
            Snackbar.make(view!!, text, Snackbar.LENGTH_LONG)
                    .setAction(vom.cleanfm.R.string.btn_retry) { callback() }
                    .show()
            return true
        }
        return false
    }

    override fun showMessage(page: Int) {
        // This is the single path by which both endless scroll and swipe refresh request data.
        categoriesLoader?.loadCategory(page)
    }

    override fun onTabSelected() {
    }

    companion object {

        /**
         * The arguments are an empty bundle, and the listener and loader are attached directly to
         * the new instance.
         */
        fun newInstance(actionListener: OnActionListener, categoriesLoader: CategoriesLoader): WallpaperCategoryItemFragment {
            val fragment = WallpaperCategoryItemFragment()
            fragment.arguments = Bundle()
            fragment.actionListener = actionListener
            fragment.categoriesLoader = categoriesLoader
            return fragment
        }
    }
}
