/*
 * Backs a paged list screen. It builds a RecyclerView with a FlexibleModelAdapter and a
 * swipe-refresh layout, then moves a no-data view between LOADING, EMPTY and ALL_READY as results
 * arrive. Subclasses deliver data through one of three methods: showItems replaces the list,
 * addItems appends and skips duplicates, and showError reports a failure. Each of these clears the
 * loading flag and posts message 0 to the handler, which stops the refresh spinner. The handler
 * runs on the main looper, so the spinner is always changed on the UI thread.
 */
package code.ui.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.view.View
import code.data.adapters.base.FlexibleModelAdapter
import code.utils.interfaces.IModelView
import code.utils.interfaces.ItemListState
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible
import kotlinx.android.synthetic.main.fragment_list.*
import vom.cleanfm.R

abstract class BaseListFragment<Item : IFlexible<*>> : PresenterFragment(), IModelView.Listener {

    private var page: Int = 0
    var adapter: FlexibleModelAdapter<Item>? = null
        private set
    @JvmField var loading: Boolean = false

    override fun getLayoutId(): Int
        = R.layout.fragment_list

    override fun initData(view: View, bundle: Bundle?) {
        adapter = FlexibleModelAdapter(ArrayList(), this, this)
        list?.layoutManager = createLayoutManager()
        list?.adapter = adapter
        list?.setHasFixedSize(true)
        swipe?.setDistanceToTriggerSync(390)
        swipe?.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light)
        swipe?.isEnabled = true
        // The no-data view stays in LOADING until showItems, addItems or showError decides the
        // state.
        listNoData?.state = ItemListState.LOADING
    }

    // Message 0 hides the refresh indicator, message 1 shows it
    val handler = Handler(Looper.getMainLooper(), Handler.Callback { message ->
        val handle: Boolean
        when (message.what) {
            0 -> {
                swipe?.isRefreshing = false
                handle = true
            }
            1 -> {
                swipe?.isRefreshing = true
                handle = true
            }
            else -> handle = false
        }
        // Returning false for any other what value lets the Handler fall back to its own
        // handleMessage.
        handle
    })

    open fun showError(error: CharSequence) {
        handler.sendEmptyMessage(0)
        loading = false
        // The property is copied into a local so that Kotlin can smart-cast it after the null
        // check.
        val adapter = adapter
        // Items already on screen stay visible after an error; the error text replaces the list
        // only when the adapter holds nothing.
        if (adapter != null && adapter.itemCount == 0) {
            listNoData?.setEmptyMessageText(error)
            listNoData?.state = ItemListState.EMPTY
        }
    }

    open fun showItems(items: MutableList<Item>, page: Int) {
        this.page = page
        adapter?.updateDataSet(items)
        loading = false
        handler.sendEmptyMessage(0)
        // Example: an empty page with an adapter holding 0 items shows EMPTY with the
        // getEmptyMessage text. If the adapter is null, the else branch sets ALL_READY instead.
        if (items.isEmpty()) {
            val adapter = adapter
            if (adapter != null && adapter.itemCount == 0) {
                listNoData?.setEmptyMessageText(getString(getEmptyMessage()))
                listNoData?.state = ItemListState.EMPTY
            } else {
                listNoData?.state = ItemListState.ALL_READY
            }
        } else {
            listNoData?.state = ItemListState.ALL_READY
        }
    }

    open fun addItems(items: MutableList<Item>, position: Int) {
        // Skip items that are already shown
        val adapter = adapter
        if (adapter != null) {
            val currentItems = adapter.getCurrentItems()
            if (currentItems != null) {
                // removeAll compares by equals and changes the caller's list, so only new items
                // reach onLoadMoreComplete. For example, 5 loaded items of which 2 are already
                // shown leaves 3.
                items.removeAll(currentItems)
            }
        }
        this.adapter?.onLoadMoreComplete(items)
        loading = false
        handler.sendEmptyMessage(0)
        // If every item was a duplicate, the list is now empty, and EMPTY appears only when the
        // adapter itself holds no items.
        if (items.isEmpty()) {
            val adapter = adapter
            if (adapter != null && adapter.itemCount == 0) {
                listNoData?.setEmptyMessageText(getString(getEmptyMessage()))
                listNoData?.state = ItemListState.EMPTY
            } else {
                listNoData?.state = ItemListState.ALL_READY
            }
        } else {
            listNoData?.state = ItemListState.ALL_READY
        }
    }

    open fun createLayoutManager(): RecyclerView.LayoutManager {
        return SmoothScrollLinearLayoutManager(activity)
    }

    @StringRes
    protected open fun getEmptyMessage(): Int = R.string.text_empty_list

    override fun onModelChanged(position: Int, model: Any) {

    }
}
