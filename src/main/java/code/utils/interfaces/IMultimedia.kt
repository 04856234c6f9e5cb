/*
 * Sets the contract between a multimedia screen and its host. Only openFragment and setupRecycler
 * have to be implemented; every other method has a default body that does nothing, except
 * isSelectionMode, which returns true.
 */
package code.utils.interfaces

import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView

import code.data.InteractivePath
import code.data.adapters.file.FileItemInfo

interface IMultimedia {
    /**
     * name, time and clid default to empty strings, but callers can still pass null explicitly, so
     * implementations must handle both.
     */
    fun openFragment(type: Int, name: String? = "", time: String? = "", clid: String? = "")
    fun setupRecycler(swipe: SwipeRefreshLayout?, recyclerView: RecyclerView?, fabSync: FloatingActionButton?, recyclerItemPos: Int?, emptyTxt: String, noSearchsRes: String, recyclerViewLanguage: String, isForce: Boolean?)
    fun setListPaths(listPaths: InteractivePath, isFromStart: Boolean, updateCurrent: Boolean) {}
    fun showFileInfo(file: FileItemInfo?) {}
    fun setLoading(isLoading: Boolean) {}
    fun isSelectionMode(): Boolean = true
    fun onQueryChanged(query: String) {}
    fun setPosition(position: Int) {}
    fun setSpanCount(spanCount: Int) {}
    fun reload() {}
}
