package code.data.adapters.itemtop

import code.data.adapters.base.AdapterItem

import vom.cleanfm.R

/**
 * Adapter entry that binds an ItemTop to ItemTopView using the top list item layout.
 */
class ItemTopInfo(model: ItemTop): AdapterItem<ItemTop, ItemTopView>(model) {
    override fun getLayoutToInflate() = R.layout.view_top_list_item
}
