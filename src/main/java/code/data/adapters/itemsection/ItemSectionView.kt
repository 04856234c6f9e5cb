package code.data.adapters.itemsection

import android.content.Context
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

import code.R
import code.ui.widget.BaseRelativeLayout
import code.utils.interfaces.IModelView

/**
 * One selectable section row of the general settings: its title and whether it is the chosen
 * default section. The row click itself goes to the adapter's item click listener.
 */
class ItemSectionView(context: Context, attrs: AttributeSet) : BaseRelativeLayout(context, attrs),
        IModelView<ItemSection> {

    override var model: ItemSection? = null
        set(value) {
            field = value
            value?.let {
                (findViewCached(R.id.tvSectionText) as AppCompatTextView?)?.text = it.text
                (findViewCached(R.id.rbSectionChecked) as AppCompatRadioButton?)?.isChecked = it.checked
            }
        }

    override var listener: IModelView.Listener? = null

    override fun onViewsReady() {
    }
}
