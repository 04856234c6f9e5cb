/*
 * A bottom-sheet panel for one Image: an info item followed by a three-column grid of similar
 * pictures. Setting the model resets the pending request to page 1 of the image's tags and clears
 * the grid. addImages appends only pictures not already shown and keeps the request they came
 * from. loadNextPage derives the following page from that request and sends it to the listener
 * with action code 6. Scrolling an outer NestedScrollView to its bottom triggers loadNextPage.
 * Tapping a picture sends action code 4 with that picture and every shown picture.
 */
package code.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

import code.data.Image
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.adapters.wallpaper.bottomInfo.ItemPictureBottomInfo
import code.data.adapters.wallpaper.bottomInfo.ItemPictureBottomView
import code.utils.interfaces.IModelView
import code.utils.tools.Tools

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible

import vom.cleanfm.R

class BottomDetailImageView(
    context: Context,
    attrs: AttributeSet
) : BaseRelativeLayout(context, attrs),
    IModelView<Image>,
    FlexibleAdapter.OnItemClickListener {

    val TAG: String = this.javaClass.simpleName
    override var listener: IModelView.Listener? = null
    private var adapter: FlexibleAdapter<IFlexible<*>>? = null
    /**
     * Set only in onViewsReady, and not in edit mode. The scroll listener reads it, so
     * onViewsReady must run before scrolling starts.
     */
    private lateinit var manager: GridLayoutManager
    /**
     * The request behind the pictures shown last. loadNextPage copies it to build the next one.
     */
    private var requestImages: RequestImages? = null
    override fun getLayoutToInflate(): Int = R.layout.view_bottom_sheet_info_image

    override var model: Image? = null
        @SuppressLint("SetTextI18n")
        set(viewModel) {
        field = viewModel
        // A null model leaves both the previous request and the grid contents in place.
        if (viewModel != null) {
            requestImages = RequestImages(tags = viewModel.tags, page = 1)
            adapter?.clear()
        }
    }

    override fun onViewsReady() {
        if (isInEditMode) return
        manager = SmoothScrollGridLayoutManager(context, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Position 0 holds the info item and spans all three columns. Every later item
                // takes one column, so seven items fill one full row and then two rows of three.
                override fun getSpanSize(position: Int): Int = when {
                    position == 0 -> 3
                    else -> 1
                }
            }
        }
        (findViewCached(code.R.id.listSimilarImages) as RecyclerView?)?.layoutManager = manager
        // The adapter starts empty and reports clicks to this view. The decoration adds a bottom
        // gap to picture items only. Bottom padding equals the navigation bar height, and
        // clip-to-padding is off, so the last row can scroll clear of the bar.
        adapter = FlexibleAdapter(arrayListOf(), this)
        (findViewCached(code.R.id.listSimilarImages) as RecyclerView?)?.adapter = adapter
        (findViewCached(code.R.id.listSimilarImages) as RecyclerView?)?.itemAnimator = DefaultItemAnimator()
        (findViewCached(code.R.id.listSimilarImages) as RecyclerView?)?.addItemDecoration(
            FlexibleItemDecoration(context)
                .addItemViewType(
                    R.layout.view_picture_item,
                    resources.getDimensionPixelOffset(R.dimen.wallpaper_offset)
                )
                .withLeftEdge(false)
                .withTopEdge(false)
                .withRightEdge(false)
                .withBottomEdge(true)
        )
        (findViewCached(code.R.id.listSimilarImages) as RecyclerView?)?.setPadding(
            (findViewCached(code.R.id.listSimilarImages) as RecyclerView?)?.paddingLeft ?: 0,
            (findViewCached(code.R.id.listSimilarImages) as RecyclerView?)?.paddingTop ?: 0,
            (findViewCached(code.R.id.listSimilarImages) as RecyclerView?)?.paddingRight ?: 0,
            Tools.heightNavBar()
        )
        (findViewCached(code.R.id.listSimilarImages) as RecyclerView?)?.setClipToPadding(false)
    }

    override fun onItemClick(
        view: View?,
        position: Int
    ): Boolean {
        val flexItem = adapter?.getItem(position)
        // Only picture items respond. The info item and other types still return true without
        // notifying anyone.
        if (flexItem is ItemPictureInfo) {
            val pictureInfoList = adapter?.getCurrentItems().let { flexibles ->
                flexibles?.mapNotNull { flexible ->
                    ((flexible as? ItemPictureInfo)?.model as ItemPicture?)?.image
                }
            }
            // The list holds the images of every picture item in the adapter, in adapter order.
            // mapNotNull drops the info item.
            listener?.onModelAction(4, TempTransfer((flexItem.model as ItemPicture?)?.image, ArrayList(pictureInfoList!!)))
        }
        return true
    }

    fun getTutorialView(): View? {
        (findViewCached(code.R.id.listSimilarImages) as RecyclerView?)?.let { recyclerView ->
            val view = recyclerView.getChildAt(0)
            // getChildAt(0) is the first laid-out child, which is the info item only while it is
            // on screen. Otherwise this returns null.
            return (view as? ItemPictureBottomView)?.getSimilarWallpaperTextView()
        }
        return null
    }

    fun addImages(
        imageList: MutableList<ItemPictureInfo>,
        requestImages: RequestImages?
    ) {
        (adapter?.getCurrentItems()?.let {data->
                val duplicate = imageList.toMutableList()
                // removeAll compares by equals. If the grid holds A and B and the incoming list is
                // B and C, only C is appended.
                duplicate.removeAll(data)
                duplicate
            } ?: imageList).let {
            if (it.isNotEmpty()) {
                adapter?.let { it1 ->
                    it1.addItems(it1.getItemCount(), it.toMutableList<IFlexible<*>>())
                }
                // The request is kept only when something new was appended, so an all-duplicate
                // page leaves the previous request in place.
                this.requestImages = requestImages
            }
        }
    }

    fun setInfoItem(item: ItemPictureBottomInfo) {
        // Clearing also removes all similar pictures, leaving the info item alone at position 0.
        adapter?.clear()
        adapter?.addItem(0, item)
    }

    fun loadNextPage() {
        val request = requestImages?.copy() ?: return
        var page = 1

        // the next page is requested only when similar images are already shown
        adapter?.getCurrentItems()?.let {
            // If only the info item is present, page stays 1. Once pictures exist it becomes
            // currentPage() + 1. For example, a current page of 2 gives page 3.
            if (it.mapNotNull { item ->
                    item as? ItemPictureInfo
                }.isNotEmpty())
                page = request.currentPage() + 1
        } ?: kotlin.run {
            page = request.currentPage() + 1
        }
        Tools.logE(TAG, "page = $page")
        Tools.logE(TAG, "pageCount = ${request.pageCount}")

        Tools.logE(TAG, "request = $request")
        // Nothing is requested once page exceeds pageCount. With pageCount 5, page 6 is never
        // sent.
        if (page <= (request.pageCount)) listener?.onModelAction(6, request.withPage(page))
    }

    fun setScrollViewChangeListener(listSimilarImages: NestedScrollView?) {
        try {
            listSimilarImages?.setOnScrollChangeListener { v: NestedScrollView, _, scrollY, _, oldScrollY ->
                if (v.getChildAt(v.childCount - 1) != null) {
                    // Fires when the scroll offset reaches the last child's height minus the
                    // viewport height, and only while scrolling down.
                    if (scrollY >= (v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight) && scrollY > oldScrollY) {
                        val visibleItemCount = manager.childCount
                        val totalItemCount = manager.itemCount
                        val firstVisibleItem = manager.findFirstVisibleItemPosition()
                        // For example, 6 visible items starting at position 6 in a 12-item grid
                        // gives 12 >= 12, so the next page is loaded.
                        if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                            Tools.logE(TAG, "OnScrollChangeListener  similar images onLoadMore")
                            loadNextPage()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Passes this view's listener to the info item view, but only if that view is currently the
     * first child. Call it after the listener is set and the list is laid out.
     */
    fun bindBottomListener() {
        (findViewCached(code.R.id.listSimilarImages) as RecyclerView?)?.let { recyclerView ->
            val view = recyclerView.getChildAt(0)
            (view as? ItemPictureBottomView)?.listener = listener
        }

    }

    fun scrollToTop(listSimilarImages: NestedScrollView?) {
        listSimilarImages?.post {
            // Posting defers the scroll until after pending layout, so it uses the current content
            // height.
            listSimilarImages.fullScroll(View.FOCUS_UP)
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * This override keeps its own map, so lookups in this class never fill the base class's cache.
     */
    override fun findViewCached(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache.getOrPut(
            id,
            {
                findViewById(id)
            })
    }
}
