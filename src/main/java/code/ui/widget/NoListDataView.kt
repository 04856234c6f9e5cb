/*
 * Placeholder for a list that shows an empty message, an optional progress bar, or hides itself,
 * depending on state. The constructor calls initProperties, which leads to applyStyleable reading
 * the ListNoDataView attributes into emptyType. Each assignment to state then sets the message,
 * the progress bar and the view's own visibility together.
 */
package code.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import code.utils.interfaces.IModelView
import code.utils.interfaces.ItemListState
import kotlinx.android.synthetic.main.view_no_list_data.view.*
import vom.cleanfm.R

class NoListDataView : BaseRelativeLayout, IModelView<Boolean> {

    /**
     * Read from the first styleable attribute, or 0 when that attribute is absent;
     * setEmptyTypeView can replace it.
     */
    var emptyType = 0

    private val layoutRes = R.layout.view_no_list_data

    override var model: Boolean? = null

    override var listener: IModelView.Listener? = null

    /**
     * When false, LOADING leaves the view visible but blank, since the message is hidden and no
     * progress bar appears.
     */
    var canShowLoadingView = false

    override val styleable: IntArray
        get() = code.R.styleable.ListNoDataView

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        this.initProperties(attr)
    }

    override fun applyStyleable(ta: TypedArray) {
        // first attribute of ListNoDataView is the empty type
        emptyType = ta.getInteger(0, 0)
    }

    override fun getLayoutToInflate(): Int {
        return layoutRes
    }

    override fun onViewsReady() {
        tvEmptyBase?.visibility = View.VISIBLE
    }

    var state: ItemListState? = null
        set(value) {
            field = value
            // A null value, and any state other than LOADING and ALL_READY, falls into the else
            // branch and shows the message.
            when (value) {
                ItemListState.LOADING -> {
                    tvEmptyBase?.visibility = View.GONE
                    if(canShowLoadingView) pbLoading?.visibility = View.VISIBLE
                    visibility = View.VISIBLE
                }
                ItemListState.ALL_READY -> {
                    pbLoading?.visibility = View.GONE
                    tvEmptyBase?.visibility = View.GONE
                    visibility = View.GONE
                }
                else -> {
                    tvEmptyBase?.visibility = View.VISIBLE
                    pbLoading?.visibility = View.GONE
                    visibility = View.VISIBLE
                }
            }
        }

    fun setEmptyMessageText(string: CharSequence) {
        tvEmptyBase?.text = string
    }

    fun setEmptyMessageTextRes(res: Int) {
        tvEmptyBase?.setText(res)
    }

    /**
     * Rerunning onViewsReady makes the message visible again, whatever the current state is.
     */
    fun setEmptyTypeView(type: Int) {
        this.emptyType = type
        this.onViewsReady()
    }

}
