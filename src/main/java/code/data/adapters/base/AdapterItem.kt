/*
 * Base item for FlexibleAdapter lists that pairs a model of type T with a view V able to show it.
 * The adapter calls createViewHolder and bindViewHolder, which hand off to createHolder and
 * bindModel. bindModel then passes model to the holder's view. Subclasses override bindModel to
 * add styling, as AppItemInfo does.
 */
package code.data.adapters.base

import android.support.v7.widget.RecyclerView
import android.view.View
import code.utils.interfaces.IModelView
import code.utils.tools.Tools
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible

abstract class AdapterItem<T, V : View> : AbstractFlexibleItem<RecyclerView.ViewHolder>
        where V : IModelView<T> {

    var model: T? = null

    constructor(model: T){
        this.model = model
    }

    constructor() {}

    /**
     * The row layout; items give it as getLayoutRes(), getLayoutToInflate() or layoutId.
     */
    override fun getLayoutRes(): Int = getLayoutToInflate()

    /**
     * Subclasses override this or layoutId; if they override neither, the layout id is 0.
     */
    open fun getLayoutToInflate(): Int = layoutId

    open val layoutId: Int
        get() = 0

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
                  holder: RecyclerView.ViewHolder?,
                  i: Int,
                  payloads: List<Any>?) {
        // The cast is unchecked; holders come from createHolder, which makes ModelViewHolder
        // instances.
        bindModel(adapter, holder as ModelViewHolder<V>?, i, payloads)
    }

    override fun createViewHolder(view: View,
                   adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?)
            : RecyclerView.ViewHolder
            = createHolder(view, adapter)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Items are equal only when they are of the same concrete class and their models are
        // equal, with two null models counting as equal.
        if (other == null || javaClass != other.javaClass) return false
        val that = other as AdapterItem<*, *>?
        return if (model != null) model == that!!.model else that!!.model == null
    }

    override fun hashCode(): Int {
        var result = 0
        // If the model's hashCode throws, the error is logged and 0 is returned.
        try {
            result = if (model != null) model!!.hashCode() else 0
        } catch (e: Throwable) {
            Tools.logCrash("AdapterItem_hashCode()", "!!ERROR hashCode " + model, e)
        }
        return result
    }

    open fun createHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?)
            : ModelViewHolder<V> {
        val holder = ModelViewHolder<V>(view, adapter)
        // Only a FlexibleModelAdapter carries a listener to copy onto the holder.
        if (adapter is FlexibleModelAdapter<*>) {
            holder.listener2 = (adapter as FlexibleModelAdapter<*>).getListener()
        }
        return holder
    }

    open fun bindModel(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
                  holder: ModelViewHolder<V>?,
                  position: Int,
                  payloads: List<Any>?) {
        if (holder?.view != null) {
            holder.view.model = model
        }
    }
}
