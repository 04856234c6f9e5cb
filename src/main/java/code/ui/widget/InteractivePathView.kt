/*
 * Shows the items of an InteractivePath as a horizontal list and reports the model of a clicked
 * item to the listener with code 1. onViewsReady creates the adapter and attaches it to listPath.
 * A later model assignment then replaces the adapter contents. If the model is set before
 * onViewsReady, it is stored in the field but not shown, because the adapter is still null.
 */
package code.ui.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.View
import code.data.InteractivePath
import code.data.adapters.interactivePathItem.InteractivePathItem
import code.data.adapters.interactivePathItem.InteractivePathItemInfo
import code.utils.interfaces.IModelView
import eu.davidea.flexibleadapter.FlexibleAdapter
import kotlinx.android.synthetic.main.view_interactive_path.view.*
import vom.cleanfm.R

class InteractivePathView : BaseLinearLayout, IModelView<InteractivePath>, FlexibleAdapter.OnItemClickListener {

    val TAG: String = InteractivePathView::class.java.simpleName

    private val layoutRes = R.layout.view_interactive_path

    override var model: InteractivePath? = null
        set(value) {
            field = value
            value?.let {
                // pathItems must not be empty, since index 0 is read just below.
                val items = value.pathItems.map { InteractivePathItemInfo(it) }.toMutableList()

                // the first path item is shown without a name
                items[0].model?.name = ""

                // Clearing and then adding at position 0 replaces the whole list; while adapter is
                // null, both calls are skipped.
                adapter?.clear()
                adapter?.addItems(0, items)
            }
        }

    override var listener: IModelView.Listener? = null

    private var adapter: FlexibleAdapter<InteractivePathItemInfo>? = null


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)



    override fun getLayoutToInflate(): Int {
        return layoutRes
    }

    override fun onViewsReady() {
        // In the layout editor preview no adapter is created, so adapter stays null there.
        if (isInEditMode) return
        adapter = FlexibleAdapter(mutableListOf(), this)
        // Because the orientation is horizontal, the 0.3 height ratio is never applied to these
        // items.
        listPath?.layoutManager = HorizontalLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false, 0.3f)
        listPath?.adapter = adapter

        listPath?.addItemDecoration(HorizontalDividerItemDecorator(ContextCompat.getDrawable(context, R.drawable.ic_divider)!!))
    }

    /**
     * Refreshes the list, then posts a scroll to position itemCount that runs 100 ms later. The !!
     * needs onViewsReady to have created the adapter first.
     */
    fun scrollToEnd() {
        adapter?.notifyDataSetChanged()
        listPath.postDelayed(object : Runnable {
            override fun run() {
                listPath.smoothScrollToPosition(adapter!!.itemCount)
            }
        }, 100)
    }

    /**
     * Returning true tells FlexibleAdapter that the click was handled. Items with a null model
     * send nothing.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        adapter?.getItem(position)?.let {
            it?.model?.let {
                listener?.onChange(1, it)
            }
        }
        return true
    }

}
