/*
 * Base activity for a searchable list. initData wires a FlexibleAdapter and a swipe-refresh
 * layout, and initSearchView connects a SearchView from the options menu to this activity. Each
 * query change sets the adapter's filter and refilters the shown items, and swipe refresh is
 * disabled while a filter is active. When the menu is rebuilt, onPrepareOptionsMenu restores the
 * search box from the adapter's current filter. Data enters through showItems (replace), addItems
 * (append) or showError; each clears loading, posts message 0 to the main-looper handler to stop
 * the spinner, then sets the no-data view's state.
 */
package code.ui.base

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.StringRes
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import kotlinx.android.synthetic.main.fragment_list.*
import vom.cleanfm.R
import java.io.Serializable

/**
 * Items must be both IFlexible and IFilterable so that the adapter can display them and filter
 * them.
 */
abstract class BaseSearchableListActivity<T> : PresenterActivity(), SearchView.OnQueryTextListener, FlexibleAdapter.OnItemClickListener where T : IFlexible<*>, T : IFilterable<*> {

    var adapter: FlexibleAdapter<T>? = null
        private set
    /**
     * When true, onPrepareOptionsMenu leaves the search view untouched.
     */
    var searchSuppressed: Boolean = false
    var loading: Boolean = false

    override fun getLogTag(): String = BaseSearchableListActivity::class.java.simpleName

    override val layoutId: Int
        get() = R.layout.fragment_list

    /**
     * When false, query changes are ignored and the list stays unfiltered.
     */
    var filterEnabled = true
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        adapter = FlexibleAdapter(ArrayList(), this)
        list?.layoutManager = createLayoutManager()
        list?.adapter = adapter
        list?.setHasFixedSize(true)
        // Asks the adapter to send change notifications for unfiltered items and move
        // notifications for filtered items while filtering.
        adapter?.let { it.setNotifyChangeOfUnfilteredItems(true).setNotifyMoveOfFilteredItems(true) }
        swipe?.setDistanceToTriggerSync(390)
        swipe?.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light)
        swipe?.isEnabled = true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        Tools.logE(getLogTag(), "onQueryTextChange newFilter: $newText")
        if (filterEnabled) {
            val adapter = adapter
            if (adapter != null) {
                // String implements Serializable, so this cast always succeeds.
                val serializable = newText as Serializable
                // Refiltering runs only when the text differs from the current filter, so repeated
                // callbacks with the same text do no work.
                if (adapter.hasNewFilter(serializable)) {
                    adapter.setFilter(serializable)
                    adapter.filterItems()
                }
                // Pull-to-refresh is blocked while any filter is set and returns once the query is
                // cleared.
                swipe?.isEnabled = !adapter.hasFilter()
            }
        }
        // Returning true marks the query as handled, even when filtering is off or there is no
        // adapter.
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        Tools.logE(getLogTag(), "onQueryTextSubmit called!")
        // Submitting a query applies the same filter as typing it.
        return onQueryTextChange(query)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        Tools.logE(getLogTag(), "onPrepareOptionsMenu called!")
        if (!searchSuppressed && searchView != null) {
            adapter?.let {
                // With no filter, the search view collapses. With a filter, the action item is
                // expanded, the filter text is put back without submitting, and focus is cleared.
                if (!it.hasFilter()) {
                    Tools.logE(getLogTag(), "onPrepareOptionsMenu Clearing SearchView!")
                    searchView!!.isIconified = true
                } else {
                    menu.findItem(code.R.id.action_search).expandActionView()
                    searchView!!.setQuery(it.getFilter(String::class.java), false)
                    searchView!!.clearFocus()
                }
            }

        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onBackPressed() {
        searchView?.let {
            // The first back press closes an open search view; only a second press reaches super.
            if (!it.isIconified) {
                it.isIconified = true
                return
            }
        }
        super.onBackPressed()
    }

    protected var searchView: SearchView? = null
    fun initSearchView(menu: Menu?) {
        Tools.logE(getLogTag(), "onCreateOptionsMenu setup SearchView!")
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // If the menu is null or has no search item, searchView keeps whatever value it had
        // before.
        val searchItem = if (menu != null) menu.findItem(code.R.id.action_search) else null
        if(searchItem != null){
            // Both callbacks return true, so the action item is allowed to expand and collapse.
            MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true
            })
            // This cast throws if the item's action view is missing or is not a SearchView.
            searchView = MenuItemCompat.getActionView(searchItem) as SearchView
            searchView?.inputType = InputType.TYPE_TEXT_VARIATION_FILTER
            // Keeps the keyboard out of full-screen mode and shows a Done key.
            searchView?.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_DONE
            searchView?.queryHint = getString(R.string.action_search)
            searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            // This activity receives both typing and submit events through onQueryTextChange and
            // onQueryTextSubmit.
            searchView?.setOnQueryTextListener(this)
        }
    }

    open fun showItems(items: List<T>, position: Int) {
        adapter?.updateDataSet(items)
        loading = false
        handler.sendEmptyMessage(0)
        // Example: an empty result while the adapter holds 0 items shows EMPTY with the
        // getEmptyMessage text. If items remain, or the adapter is null, the state is ALL_READY.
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

    open fun addItems(items: List<T>, position: Int) {
        // No duplicates are removed before the items reach onLoadMoreComplete.
        adapter?.onLoadMoreComplete(items)
        loading = false
        handler.sendEmptyMessage(0)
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
        handle
    })

    open fun showError(error: CharSequence) {
        handler.sendEmptyMessage(0)
        loading = false
        val adapter = adapter
        // Items already shown remain after an error; the error text appears only when the adapter
        // is empty.
        if (adapter != null && adapter.itemCount == 0) {
            listNoData?.setEmptyMessageText(error)
            listNoData?.state = ItemListState.EMPTY
        }
    }

    open fun createLayoutManager(): RecyclerView.LayoutManager {
        // Called once from initData; overriding it changes how the list is laid out.
        return SmoothScrollLinearLayoutManager(this)
    }

    @StringRes
    protected open fun getEmptyMessage(): Int = R.string.text_empty_list
}
