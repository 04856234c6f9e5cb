package code.data.adapters.itemsection

import code.data.adapters.base.AdapterItem

import vom.cleanfm.R

/**
 * Adapter entry that binds an ItemSection to ItemSectionView using the section list item layout.
 */
class ItemSectionInfo(model: ItemSection): AdapterItem<ItemSection, ItemSectionView>(model) {
    override fun getLayoutToInflate() = R.layout.view_section_list_item
}
