/*
 * Searches wallpapers either by a tag handed in through the launching intent or by text the user
 * submits, showing results in a three-column grid that loads further pages on scroll. initData
 * wires up swipe refresh, the grid and an endless-scroll listener, then restores the intent tag,
 * which may start the first load. Query submits, refreshes and scroll-to-end all go through
 * loadWallpapersByPage, which asks the presenter for a page. The presenter answers through
 * showWallpapers, showError2 or showCallback. Paging state lives in presenter.requestImages, while
 * currentTag and query decide what is searched.
 */
package code.ui.main_section_wallpaper.wallpaper_search

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View

import code.data.ImageTag
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.BaseSearchableListActivity
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity
import code.ui.widget.EndlessRecyclerOnScrollListener
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools

import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager

import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_search_wallpapers.*
import vom.cleanfm.R

class SearchWallpaperActivity: BaseSearchableListActivity<ItemPictureInfo>(), SearchWallpaperContract.View {

    @Inject lateinit var presenter: SearchWallpaperPresenter

    companion object {
        fun getRequestCode() = requestCode
        private val requestCode = ActivityRequestCode.SEARCH_WALLPAPER_ACTIVITY.code

        /**
         * Builds the intent with the application context, attaches the optional tag under
         * "SEARCH_TAG" and starts the screen for a result with this screen's request code.
         */
        fun open(objContext: Any, tag: ImageTag? = null) {
            Tools.log(SearchWallpaperActivity::class.java.simpleName, "open()")
            val intent = Intent(Res.getAppContext(), SearchWallpaperActivity::class.java)
                    .putExtra("SEARCH_TAG", tag)
            Tools.startActivityForResult(objContext, intent, getRequestCode())
        }
    }

    /**
     * Holds the intent's tag after the first read, so the extras are parsed only once.
     */
    private var searchTag: ImageTag? = null
    private var snackbar: Snackbar? = null
    private lateinit var scrollListener: EndlessRecyclerOnScrollListener
    private lateinit var layoutManager: GridLayoutManager
    /**
     * A non-null value means results are filtered by this tag; setQuery clears it when the user
     * types a different search.
     */
    private var currentTag: ImageTag? = null
    private var query: String? = null
    private var viewCache = HashMap<Int, View?>()

    private val logTag: String = SearchWallpaperActivity::class.java.simpleName
    override fun getLogTag(): String = logTag

    override val layoutId: Int = R.layout.activity_search_wallpapers

    override fun createPresenter(): BaseContract.Presenter<*> = presenter

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    /**
     * A view stored as null counts as a miss, so findViewById runs again for that id on the next
     * call.
     */
    fun getCachedView(resId: Int): View? {
        return viewCache[resId] ?: findViewById<View>(resId).also {
            viewCache.put(resId, it)
        }
    }

    override fun getHostActivity(): FragmentActivity = this

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        listNoData?.canShowLoadingView = true
        super.initData(savedInstanceState)

        sendEvent()

        filterEnabled = false
        searchSuppressed = true
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Refresh rewinds both the scroll listener and the presenter's page to 1, so
        // computeRequestPage then yields 1 and the first page reloads.
        swipe?.setOnRefreshListener {
            scrollListener.reset()
            presenter.requestImages?.page = 1
            loadWallpapersByPage(computeRequestPage())
        }

        layoutManager = createLayoutManager() as GridLayoutManager
        list?.layoutManager = layoutManager
        list?.setBackgroundColor(Res.getColor(R.color.bg_list_wallpaper))

        // The listener's own page count is ignored; the next page comes from the presenter, e.g.
        // stored page 2 requests page 3, and nothing is requested while the screen is already
        // loading.
        scrollListener = object : EndlessRecyclerOnScrollListener(layoutManager) {
            override fun onLoadMore(currentPage: Int) {
                if (!this@SearchWallpaperActivity.loading) {
                    loadWallpapersByPage(computeRequestPage() + 1)
                }
            }
        }

        list?.addOnScrollListener(scrollListener)
        list?.itemAnimator = DefaultItemAnimator()
        list?.addItemDecoration(FlexibleItemDecoration(this)
                .addItemViewType(R.layout.view_picture_item, resources.getDimensionPixelOffset(R.dimen.wallpaper_offset))
                .withLeftEdge(true)
                .withTopEdge(false)
                .withRightEdge(true).withBottomEdge(true)
        )
        // Runs last because a tag search can reach showWallpapers, which needs scrollListener and
        // layoutManager already set.
        restoreSearchTag()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.log(logTag, "onCreateOptionsMenu()")
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_filter, menu)
        initSearchView(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                searchView?.clearFocus()
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Without a tag the search field opens with the adapter's filter text and takes focus. With a
     * tag, the field collapses when the adapter has no filter, or else shows that filter without
     * focus.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (currentTag == null) {
            menu.findItem(R.id.action_search).expandActionView()
            searchView?.setQuery(adapter?.getFilter(String::class.java), false)
            searchView?.requestFocus()
        } else if (searchView != null) {
            val adapter = adapter
            if (adapter != null) {
                if (!adapter.hasFilter()) {
                    Tools.logE(logTag, "onPrepareOptionsMenu Clearing SearchView!")
                    searchView!!.isIconified = true
                } else {
                    menu.findItem(R.id.action_search).expandActionView()
                    searchView!!.setQuery(adapter.getFilter(String::class.java), false)
                    searchView!!.clearFocus()
                }
            }
        }

        menu.findItem(R.id.action_search).setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

            // Collapsing the search field closes the whole screen; returning false stops the
            // collapse itself.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                searchView?.clearFocus()
                this@SearchWallpaperActivity.finish()
                return false
            }
        })
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Submitting the tag's own name keeps the tag search, while any other text switches to a
     * free-text query; either way the results restart at page 1.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        if (query != currentTag?.name) {
            setQuery(query)
        }
        searchView?.clearFocus()
        loadWallpapersByPage(1)
        return super.onQueryTextSubmit(query)
    }

    override fun onStop() {
        Tools.log(logTag, "onStop()")
        dismissSnackbar()
        super.onStop()
    }

    /**
     * The extra is accepted only if it is an ImageTag; anything else leaves the cache null.
     */
    private fun getSearchTagFromIntent(): ImageTag? {
        if (searchTag == null) {
            val extraSearchTag = intent?.extras?.getParcelable<ImageTag>("SEARCH_TAG")
            searchTag = if (extraSearchTag is ImageTag) extraSearchTag else null
        }
        return searchTag
    }

    override fun sendEvent() {
        Tools.trackEvent(application, this, Action.openScreen(), Bundle().apply {
            putString("screenName", ScreenName.searchWallpaper())
            putString("category", Category.screen())
            putString("label", ScreenName.searchWallpaper())
        })
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return SmoothScrollGridLayoutManager(this, 3)
    }

    /**
     * Page 1 replaces the shown items, while any later page is appended. The scroll listener is
     * then unblocked so the next end-of-list can trigger another load.
     */
    override fun showWallpapers(wallpapers: ArrayList<ItemPictureInfo>, currentPage: Int) {
        if (currentPage == 1) {
            showItems(wallpapers, wallpapers.size)
        } else {
            addItems(wallpapers, wallpapers.size)
        }
        scrollListener.loading = false
    }

    /**
     * Also removes the persistent search snackbar shown while a load is in progress.
     */
    override fun showError2() {
        handler.sendEmptyMessage(0)
        dismissSnackbar()
    }

    override fun showCallback(callback: () -> Unit) {
        val message = getString(R.string.message_error_empty_fail)
        showError(message, callback)
    }

    /**
     * Any exception while building or opening the detail screen turns into false.
     */
    override fun onItemClick(view: View, position: Int): Boolean {
        return runCatching {
            val adapterItem = adapter?.getItem(position)
            val data = adapterItem?.model as ItemPicture?
            if (adapterItem == null || data == null) false else {
                // Tries to cut a window of the loaded images around the clicked one, using the
                // presenter's request. If no window comes back, the detail screen opens with the
                // single image.
                val imagesAroundPageParts = DetailImageActivity.sliceAroundImage(
                        adapter?.getCurrentItems()
                                ?.mapNotNull { (it.model as ItemPicture?)?.image },
                        data.image,
                        presenter.requestImages
                )
                if (imagesAroundPageParts != null) DetailImageActivity.open(this,
                        data.image,
                        ArrayList(imagesAroundPageParts.first),
                        imagesAroundPageParts.second)
                else DetailImageActivity.open(this, data.image)
                true
            }
        }.getOrDefault(false)
    }

    /**
     * Shown indefinitely for each load and removed by dismissSnackbar in onStop and showError2.
     */
    private fun showFindWallpapersSnackbar() {
        Tools.logE(logTag, "showSbFindWallpapers()")
        findViewById<View>(android.R.id.content)?.let {
            snackbar = Snackbar.make(it, getString(R.string.action_search), Snackbar.LENGTH_INDEFINITE)
            snackbar?.show()
        }
    }

    private fun dismissSnackbar() {
        snackbar?.dismiss()
    }

    private fun restoreSearchTag() {
        currentTag = getSearchTagFromIntent()
        if (currentTag != null) {
            searchByTag()
        }
    }

    /**
     * The load is posted, so the adapter filter is set to the tag name before the request actually
     * runs.
     */
    private fun searchByTag() {
        loadWallpapersByPage(1)
        adapter?.setFilter(currentTag?.name)
    }

    /**
     * The work is posted to the list, so currentTag, query and the page limits are read when it
     * runs, not when it is called.
     */
    private fun loadWallpapersByPage(currentPage: Int) {
        list?.post {
            val request = presenter.requestImages

            Tools.logE(logTag, "page = $currentPage")
            Tools.logE(logTag, "pageCount = ${request?.pageCount}")

            // With no request yet, any page is allowed. Otherwise the page must not exceed
            // pageCount, e.g. with pageCount 5 a call for page 6 does nothing.
            if (request == null || currentPage <= request.pageCount) {
                // The loading placeholder appears only when the list is empty; later pages load
                // without it.
                if (adapter?.itemCount == 0) {
                    listNoData.state = ItemListState.LOADING
                }
                loading = true
                Tools.logE(logTag, "loadWallpapersByPage() page = $currentPage")
                presenter.loadWallpapers(query, currentTag, currentPage)
                showFindWallpapersSnackbar()
            }
        }

    }

    /**
     * Unblocks the scroll listener so scrolling can ask again, and offers a retry action that runs
     * the presenter's callback.
     */
    private fun showError(message: String, callback: () -> Unit): Boolean {
        Tools.log(logTag, "showError()")
        super.showError(message)
        scrollListener.loading = false
        findViewById<View>(android.R.id.content)?.let {
            Snackbar.make(it, message, Snackbar.LENGTH_LONG)
                    .setAction(R.string.btn_retry, { callback() })
                    .show()
        }
        return true
    }

    /**
     * Clearing the tag means the presenter receives only the typed query on the next load.
     */
    private fun setQuery(query: String) {
        currentTag = null
        this.query = query
    }

    /**
     * Falls back to 1 when the presenter has no request object yet.
     */
    private fun computeRequestPage(): Int {
        Tools.logE(logTag, "getRequestPage(${presenter.requestImages?.page})")
        // pages are counted from 1
        return presenter.requestImages?.page ?: 1
    }
}
