package code.ui.widget

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

@Suppress("RedundantVisibilityModifier")
public abstract class EndlessRecyclerOnScrollListener(
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    var tag = EndlessRecyclerOnScrollListener::class.java.simpleName
    private var previousTotal = 0 // The total number of items in the dataset after the last load
    var loading = true // True if we are still waiting for the last set of data to load.
    private val visibleThreshold = 5 // The minimum amount of items to have below your current scroll position before loading more.
    private var firstVisibleItem = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var currentPage = 1

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int
    ) {
        super.onScrolled(recyclerView, dx, dy)

        visibleItemCount = recyclerView.childCount
        totalItemCount = layoutManager.itemCount
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

        // Loading clears only once the item count exceeds the count recorded at the previous load.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
            }
        }
        // Loads when at most 5 items remain below the visible ones. For example, with 40 total, 10
        // visible and the first at 25, 30 <= 30 triggers a load.
        if (!loading && (totalItemCount - visibleItemCount)
            <= (firstVisibleItem + visibleThreshold)) {
            currentPage++
            onLoadMore(currentPage)
            loading = true
            previousTotal = totalItemCount
        }
    }

    fun reset() {
        previousTotal = 0
        // Unlike the initial true, false lets the next scroll load at once. That request is for
        // page 2.
        loading = false
        currentPage = 1
        firstVisibleItem = 0
        visibleItemCount = 0
        totalItemCount = 0
    }

    abstract fun onLoadMore(page: Int)
}
