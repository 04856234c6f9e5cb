/*
 * Shows new wallpapers in a three-column grid and pages through them with the presenter. Every
 * request goes through loadPage, which runs on the list's message queue. It skips pages beyond the
 * request's pageCount and shows the empty-list loading state when nothing is listed yet. It then
 * sets the loading flag, asks the presenter for the page and shows an indefinite snackbar. The
 * presenter answers with showItems, where page 1 replaces the list and later pages append, or with
 * showMessage. Both clear the scroll listener's loading flag. Endless scrolling and
 * swipe-to-refresh read the current page from the presenter's request. Tapping a picture opens the
 * detail screen with the images around it.
 */
package code.ui.main_section_wallpaper.new_wallpapers

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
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

/**
 * Create instances with newInstance. It stores the category id in the arguments bundle and keeps
 * the action listener in a plain field.
 */
@SuppressLint("ValidFragment")
class WallpaperNewItemFragment : BaseListFragment<ItemPictureInfo>(), WallpaperNewItemContract.View, ITabWallpapers {

    private val logTag = WallpaperNewItemFragment::class.java.simpleName
    override fun getLogTag(): String = logTag
    override lateinit var presenter: WallpaperNewItemContract.Presenter

    /**
     * -1 marks "not read yet"; getCategoryId replaces it with the argument value on first use.
     */
    private var categoryId: Long? = -1

    private lateinit var manager: GridLayoutManager
    private lateinit var scrollListener: EndlessRecyclerOnScrollListener
    private var snackbar: Snackbar? = null
    private var listener: OnActionListener? = null

    companion object {
        fun newInstance(categoryId: Long = -1L, listener: OnActionListener): WallpaperNewItemFragment {
            val fragment = WallpaperNewItemFragment()
            val args = Bundle()
            args.putLong("CATEGORY_ID", categoryId)
            fragment.arguments = args
            fragment.listener = listener
            return fragment
        }
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code) {
            if (resultCode == 2
                    && getWallPaperFrom() == IWallPaperItem.From.FAVORITE)
                loadPage(1)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // initData casts this to GridLayoutManager and then to LinearLayoutManager. Both casts
        // hold only because this stays a grid manager.
        return SmoothScrollGridLayoutManager(activity, 3)
    }

    override fun onTabSelected() {
        Tools.logE(logTag, "onShow(${getWallPaperFrom()}) ")
        dismissLoading()
        // isLoading means the adapter holds no items, so selecting an empty tab starts loading
        // page 1.
        if (isLoading()) {
            loadPage(1)
        }
    }

    override fun getFragmentName() = Res.getString(vom.cleanfm.R.string.text_tab_new)

    override fun onTabReselected() {
        presenter.refresh()
        dismissLoading()
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        (this.view?.findViewById(R.id.listNoData) as NoListDataView?)?.canShowLoadingView = true
        super.initData(view, savedInstanceState)


        // The same manager instance is given to the list and to the endless scroll listener, so
        // both see the same scroll positions.
        manager = createLayoutManager() as GridLayoutManager
        (this.view?.findViewById(R.id.list) as RecyclerView?)?.layoutManager = manager
        (this.view?.findViewById(R.id.list) as RecyclerView?)?.setBackgroundColor(Res.getColor(vom.cleanfm.R.color.bg_list_wallpaper))

        // Next page loading.
        scrollListener = object : EndlessRecyclerOnScrollListener(manager as LinearLayoutManager) {
            override fun onLoadMore(page: Int) {
                // The loading flag stops repeated scroll callbacks from requesting the same
                // next page twice.
                if (!this@WallpaperNewItemFragment.loading)
                    // The next page is the presenter's current page plus one. For example, after
                    // page 2 has loaded, this asks for page 3.
                    loadPage(getRequestPage() + 1)
            }
        }
        (this.view?.findViewById(R.id.swipe) as SwipeRefreshLayout?)?.setOnRefreshListener { // Reset pages and reload.
            Tools.logE(logTag, "setOnRefreshListener")

            dismissLoading()
            // The scroll listener is reset and the request page is set back to 1 before reloading.
            // Without a request, getRequestPage falls back to 1 anyway.
            scrollListener.reset()
            presenter.getRequest()?.page = 1
            loadPage(getRequestPage())
        }
        (this.view?.findViewById(R.id.list) as RecyclerView?)?.addOnScrollListener(scrollListener)

        (this.view?.findViewById(R.id.list) as RecyclerView?)?.itemAnimator = DefaultItemAnimator()

        (this.view?.findViewById(R.id.list) as RecyclerView?)?.addItemDecoration(
                FlexibleItemDecoration(activity!!)
                .addItemViewType(vom.cleanfm.R.layout.view_picture_item, resources.getDimensionPixelOffset(vom.cleanfm.R.dimen.wallpaper_offset))
                .withLeftEdge(true)
                .withTopEdge(false)
                .withRightEdge(true)
                .withBottomEdge(true))
    }

    override fun onResume() {
        dismissLoading()
        super.onResume()
    }

    override fun onModelChanged(ID: Int, model : Any) {
        when (ID) {
            4 -> {

                val picture = model as? ItemPicture

                var historyImages : List<Image>? =null

                if(picture != null){

                    val data = adapter?.getCurrentItems()
                    if(data != null) {
                        // Every currently listed item contributes its image, and items with a null
                        // model or image are skipped. A model that is not an ItemPicture would
                        // make this cast throw.
                        historyImages = data.mapNotNull { adapter ->
                            (adapter.model as ItemPicture?)?.image
                        }
                    }
                    // sliceAroundImage receives the listed images, the tapped image and the
                    // presenter's current request.
                    val pair = DetailImageActivity.sliceAroundImage(historyImages, picture.image, presenter.getRequest())
                    // When sliceAroundImage gives no pair, only the tapped image is opened.
                    if (pair != null) {
                        DetailImageActivity.open(this, picture.image, ArrayList(pair.first), pair.second)
                    } else {
                        DetailImageActivity.open(this, picture.image)
                    }
                }
            }
        }
    }

    override fun getFragment() = this

    override fun getWallPaperFrom(): IWallPaperItem.From {
        return IWallPaperItem.From.NEW
    }

    override fun getCategoryId(): Long {
        if (categoryId == -1L) {

            // getLong returns 0 when the key is missing. With no arguments bundle at all, the cast
            // of null to Long throws. A stored -1 is read again on every call.
            categoryId = arguments?.getLong("CATEGORY_ID") as Long

        }
        return categoryId!!
    }

    override fun showItems(list: ArrayList<ItemPictureInfo>, page: Int) {
        Tools.logE(logTag, "onLoadList(" + getWallPaperFrom() + ") page = " + page + " \n  ids = " + list.map { it.model as ItemPicture? }.map{ item -> item?.image?.imageId }.joinToString())

        // The count passed is the size of this batch only, not the total number of listed items.
        if (page == 1) super.showItems(list, list.size)
        else addItems(list, list.size)

        // Clearing the flag lets the next scroll to the end request another page.
        scrollListener.loading = false
    }

    /**
     * Failure path: the snackbar is dismissed, the error is shown and scrolling is unblocked. The
     * text and retry callback then go to the action listener, if one was given to newInstance.
     */
    override fun showMessage(text: String, callback: () -> Unit) {

        dismissLoading()

        showError(text)

        scrollListener.loading = false

        listener?.onAction(text, callback)
    }

    override fun refreshItems() {
        handler.sendEmptyMessage(0)
        dismissLoading()
    }

    override fun isLoading(): Boolean {
        // With no adapter, null == 0 is false, so this reports false.
        return adapter?.itemCount == 0
    }

    private fun loadPage(page: Int) {
        (view?.findViewById(R.id.list) as RecyclerView?)?.post {
            presenter.getRequest()?.let { request ->
                Tools.logE(logTag, "${getWallPaperFrom()} page = $page")
                Tools.logE(logTag, "${getWallPaperFrom()} pageCount = ${request.pageCount}")

                // For example, with pageCount 3, a request for page 4 returns without loading or
                // showing the snackbar.
                if (page > request.pageCount) return@post

                // This cast is non-null, so a layout without listNoData throws here.
                if (adapter?.itemCount == 0)
                    (view?.findViewById(R.id.listNoData) as NoListDataView).state = ItemListState.LOADING

                Tools.logE(logTag, "loadWallpapersByPage(" + getWallPaperFrom() + ") page = " + page)

                loading = true

                presenter.loadPage(page)

                showLoading()
            }
        }
    }

    private fun showLoading() {
        // Any earlier snackbar is dismissed first, so only one loading snackbar is kept in the
        // field.
        dismissLoading()

       view?.apply {
           snackbar = Snackbar.make(this, getString(vom.cleanfm.R.string.loading), Snackbar.LENGTH_INDEFINITE)
           snackbar?.show()
       }
    }

    private fun dismissLoading() {
        snackbar?.dismiss()
    }

    private fun getRequestPage(): Int {
        Tools.logE(logTag, "getRequestPage(" + (presenter.getRequest()?.page) + ") for " + presenter.getRequest()?.type)
        // Falls back to page 1 when the presenter has no current request.
        return presenter.getRequest()?.page ?: 1
    }

    override fun onStop() {
        Tools.log(logTag, "onStop()")

        // The indefinite loading snackbar is dismissed here so it does not stay on screen after
        // the fragment stops.
        dismissLoading()

        super.onStop()
    }
}
