/*
 * Binds an AppItem row and gives the rows a striped background: odd positions get the item colour,
 * even ones stay transparent.
 */
package code.data.adapters.acceleration.item

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import code.data.adapters.base.AdapterItem
import code.data.adapters.base.ModelViewHolder
import code.utils.Res
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import vom.cleanfm.R

class AppItemInfo(model: AppItem) : AdapterItem<AppItem, AppItemView>(model) {

    override fun bindModel(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ModelViewHolder<AppItemView>?, position: Int, payloads: List<Any>?) {
        super.bindModel(adapter, holder, position, payloads)

        val isOddPos = position % 2 != 0
        if (isOddPos) {
            holder?.view?.setBackgroundColor(ContextCompat.getColor(Res.getAppContext(), R.color.bg_cleaner_item))
        } else {
            holder?.view?.setBackgroundColor(ContextCompat.getColor(Res.getAppContext(), android.R.color.transparent))
        }
        try {
            // The last row gets a drawable background instead of the colour, but only when it sits
            // at an odd position; with 6 items, position 5 qualifies. A null adapter throws here,
            // and the catch simply skips this step.
            if ((adapter?.itemCount ?: throw NullPointerException()) - 1 == position && isOddPos) {
                holder?.view?.background = ContextCompat.getDrawable(Res.getAppContext(), R.drawable.bg_last_filled_item_list)
            }
        } catch (e: Throwable) {
        }
    }

    override fun getLayoutRes(): Int = R.layout.view_acceleration_item
}
