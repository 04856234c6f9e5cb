/*
 * Holds a row view typed as V and passes a listener set through listener2 on to that view.
 */
package code.data.adapters.base

import android.support.v7.widget.RecyclerView
import android.view.View
import code.utils.interfaces.IModelView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class ModelViewHolder<V : View>(view: View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?)
    : FlexibleViewHolder(view, adapter){
    /**
     * Unchecked cast: the row view is assumed to be a V.
     */
    val view: V? = view as V
    private var listener: IModelView.Listener? = null

    var listener2: IModelView.Listener?
        get() = listener
        set(listener) {
            this.listener = listener
            // The listener is stored even when it is null or the view cannot take it; only a
            // non-null listener reaches an IModelView view.
            if (listener != null && view != null && view is IModelView<*>) {
                view.listener = listener
            }
        }

    override fun toggleActivation() {
        super.toggleActivation()
    }
}
